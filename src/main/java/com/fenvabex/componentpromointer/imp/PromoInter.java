/*
 * Loads, shows and tracks a single interstitial ad dialog for one Activity. The constructor
 * registers the install receiver and builds the dialog. load() sends the app id, channel and
 * installed packages to DataCenter, which answers through onSuccess or onFailure. show() displays
 * the loaded ad or, if nothing is loaded yet, starts a load instead. Clicking the ad writes the
 * install tag and an EventPool entry that APPStatusReceiver later checks. Dismissing the dialog
 * clears the loaded state and fetches the next ad. destory() tears this down.
 */
package com.fenvabex.componentpromointer.imp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.fenvabex.componentpromointer.R;
import com.fenvabex.componentpromointer.bean.PromoInterRequestBean;
import com.fenvabex.componentpromointer.bean.PromoInterResponseBean;
import com.fenvabex.componentpromointer.utils.PromoInterUtils;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ScreenUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Receives DataCenter results through IDataListener, and fires IPromoInterListener callbacks for
 * load, show, click and dismiss.
 */
public class PromoInter implements DataCenter.IDataListener {

    /**
     * Set by show() and cleared only by the dialog's dismiss listener.
     */
    private boolean isShow;
    /**
     * 应用安装和应用卸载的接收器
     */
    private APPStatusReceiver appStatusReceiver;

    private PromoInterDialog promoInterDialog;

    private IPromoInterListener promoInterListener;

    public void setPromoInterListener(IPromoInterListener promoInterListener) {
        this.promoInterListener = promoInterListener;
    }

    /**
     * 当前activity
     */
    private Activity activity;
    /**
     * 圆角转换
     */
    private Transformation roundTransformation;

    public boolean isShow() {
        return isShow;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 广告数据是否加载成功
     */
    private boolean isLoaded;
    /**
     * 广告数据是否正在加载
     */
    private boolean isLoading;
    /**
     * 广告数据请求
     */
    private PromoInterRequestBean promoInterRequestBean;
    /**
     * 广告数据结果
     */
    private PromoInterResponseBean.AppInfoBean adData;

    /**
     * 广告应用安装广播的eventName的值
     */
    static final String PROMO_EVENT_VALUE = "promo_inter";
    /**
     * 广告应用安装广播的key
     */
    static final String PROMO_EVENT_KEY = "promo_event_tag";

    /**
     * 广告应用的保存表的key
     */
    static final String PROMO_TAG = "promo_ad";

    public PromoInter(final Activity activity) {
        this.activity = activity;
        roundTransformation = new RoundBitmapTransform();
        // Fills the package cache before the first load() reads it with getPackageInfos().
        PromoInterUtils.refreshPackageInfo(activity);
        promoInterRequestBean = new PromoInterRequestBean();
        promoInterRequestBean.setAppId(activity.getPackageName());
        promoInterRequestBean.setChannel(AppInfoUtils.getFenvabexChannel());
        // 添加应用安装广播接收器
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appFilter.addDataScheme("package");
        appStatusReceiver = new APPStatusReceiver();
        // Registered on the Activity and unregistered only in destory(); skipping destory() leaves
        // the receiver registered.
        this.activity.registerReceiver(appStatusReceiver, appFilter);
        // 广告的dialog弹窗
        promoInterDialog = new PromoInterDialog.Builder(activity)
                .withCancelable(false)
                .withCancelOutside(false)
                .withContentView(R.layout.layout_dialog_promo_inter)
                .withStyle(R.style.PromoInterDialogTheme)
                .withOnAdClickListener(new View.OnClickListener() {
                    // The tag and the EventPool entry are written before the store link or app is
                    // opened, so they exist when the install broadcast arrives.
                    @Override
                    public void onClick(View v) {
                        // 记录广告安装
                        SPUtils.getInstance(PROMO_TAG).put(adData.getAppId(), PROMO_EVENT_VALUE);
                        // 安装包位置加入对应安装缓存池，用于检查安装时间
                        EventPool.put(adData.getAppId(), adData.getImage());
                        // 广告点击的统计
                        AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK, new String[]{adData.getAppId()}, new String[]{adData.getImage().getLandscapeUrl(), adData.getImage().getPortraitUrl()});
                        if(adData != null) {
                            // An installed app is opened through its launch URL; otherwise the
                            // user is sent to its app link.
                            if(PromoInterUtils.isAppInstalled(adData.getAppId())) {
                                // 如果已安装，跳转到应用
                                PromoInterUtils.openAppLuncher(activity, adData.getAppLaunchUrl());
                            } else {
                                PromoInterUtils.openLink(activity, adData.getAppLink());
                            }
                        }
                        if(promoInterListener != null) {
                            promoInterListener.onClick();
                        }
                    }
                })
                .build();
        // Every dismissal, including one caused by an image load error, resets the flags, so
        // isLoaded is true only between a successful load and the next dismissal.
        promoInterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShow = false;
                isLoaded = false;
                // 广告消失后，加载下一条广告
                // Not after destory(), which has cleared the activity by the time this runs.
                if(PromoInter.this.activity != null)
                    load();
                if(promoInterListener != null) {
                    promoInterListener.onDismiss();
                }
            }
        });
    }

    public void dismiss() {
        if(promoInterDialog != null) {
            promoInterDialog.dismiss();
        }
    }

    /**
     * The first call on a fresh instance only starts a request; the caller must call show() again
     * after onSuccess to display anything.
     */
    public void show() {
        if(isLoaded) {
            isShow = true;
            // 显示dialog
            promoInterDialog.show();
            // 填充广告图
            PromoInterResponseBean.AppInfoBean.ImageBean image = adData.getImage();
            // An orientation result of 0 picks the landscape image; any other value picks the
            // portrait one.
            String url = ScreenUtils.getActivityScreenOrientation(activity) == 0 ? image.getLandscapeUrl() : image.getPortraitUrl();
            // fit() waits until the image view is measured, which is why the dialog is shown
            // before the image is requested.
            Picasso.get().load(url).tag(this).fit().transform(roundTransformation)
                    .into(promoInterDialog.getImageBg(), new Callback.EmptyCallback(){
                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            Log.e("promo_inter", "get image error:"+e.getMessage());
                            // Closing the dialog on a failed image also runs the dismiss listener,
                            // which requests a fresh ad.
                            promoInterDialog.dismiss();
                        }
                    });
            if(promoInterListener != null) {
                promoInterListener.onShow();
            }
            // 广告显示统计
            AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW, new String[]{adData.getAppId()}, new String[]{adData.getImage().getLandscapeUrl(), adData.getImage().getPortraitUrl()});
        } else {
            load();
        }

    }

    /**
     * 请求广告数据
     */
    public void load() {
        // 判断是否正在请求
        if(!this.isLoading) {
            // Cleared only in onSuccess or onFailure, so a request that never calls back blocks
            // every later load().
            isLoading = true;
            // 填充广告请求对象
            promoInterRequestBean.setInstallList(PromoInterUtils.getPackageInfos());
            // The request carries the app id and channel set in the constructor, plus the install
            // list refreshed here on each call.
            DataCenter.load(promoInterRequestBean.toJson(), this);
        } else
            Log.w("promo_inter", "is already load.");
    }

    /**
     * 销毁广告对象
     */
    public void destory() {
        // Dismissing here also runs the dismiss listener set in the constructor, after activity is
        // cleared below, so it loads no next ad.
        if(promoInterDialog != null && promoInterDialog.isShowing()) {
            promoInterDialog.dismiss();
        }
        promoInterDialog = null;
        try {
            // Throws if the receiver is not registered, or on a second call, where activity is
            // already null.
            activity.unregisterReceiver(appStatusReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        activity = null;
        adData = null;
    }

    @Override
    public void onSuccess(PromoInterResponseBean obj) {
        isLoading = false;
        // Every success replaces adData, even when the ad turns out to be closed.
        adData = obj.getData();
        // When the ad is switched off, adData is still replaced, isLoaded is cleared and no
        // listener callback fires.
        if(adData.isIfAdOpen()) {
            isLoaded = true;
            // 广告获取统计
            AdEventStatistics.innerAdEventStatistics(AdEventStatistics.AdEvent.EVENT_GET, new String[]{adData.getAppId()}, new String[]{});
            if(promoInterListener != null) {
                promoInterListener.onSuccess();
            }
        } else {
            isLoaded = false;
            Log.w("promo_inter", "ad is closed.");
        }
    }

    @Override
    public void onFailure(Throwable e) {
        Log.e("promo_inter", "load failed. "+e);
        isLoaded = false;
        isLoading = false;
        // After a failure adData is null, so show() falls back to load() because isLoaded is
        // false.
        adData = null;
        if(promoInterListener != null) {
            promoInterListener.onFailed();
        }
    }

    /**
     * 广告的交互接口
     */
    public interface IPromoInterListener {
        /**
         * 数据请求成功
         */
        void onSuccess();

        /**
         * 数据请求失败
         */
        void onFailed();

        /**
         * 广告显示
         */
        void onShow();

        /**
         * 广告点击
         */
        void onClick();

        /**
         * 广告消失
         */
        void onDismiss();

        /**
         * 接口的默认实现类
         */
        class DefaultImp implements IPromoInterListener{

            /**
             * Empty bodies let a caller override only the callbacks it needs.
             */
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDismiss() {

            }
        }
    }
}
