/*
 * Process-wide singleton that drives the more-games panel and its floating entry button. init()
 * must run first: it stores the Activity, root view and package name, and creates the EventPool,
 * popup, button and install receiver. loadData() asks DataCenter for the configuration. When
 * onSuccess gets act 0, it marks the data loaded, pushes it to the popup and button, rebuilds the
 * promo package list, and shows the button if it was requested earlier. Showing anything requires
 * the data to be loaded, enabled and non-empty. destroy() drops the views and the receiver, while
 * the singleton itself stays alive.
 */
package com.fenvabex.libmoregame.imp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.bean.DataBean;
import com.fenvabex.libmoregame.bean.MoreGameDataBean;
import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.fenvabex.utils.AppInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreGame implements DataCenter.IDataListener {

    /**
     * True only when the table list is non-empty; banner entries alone do not make the data
     * usable.
     */
    private boolean dataEffective;
    /**
     * The static instance holds an Activity and views until destroy() clears them.
     */
    @SuppressLint("StaticFieldLeak")
    private static MoreGame sInstance;
    /**
     * 应用安装和应用卸载的接收器
     */
    private APPStatusReceiver statusReceiver;
    /**
     * 用于缓存点击事件数据的类
     */
    private EventPool eventPool;
    /**
     * 广告的dialog弹窗
     */
    private MoreGamePop moreGamePop;
    /**
     * 广告单个应用入口
     */
    private MoreGameEntryButton moreGameButton;
    /**
     * 广告数据是否加载成功
     */
    private boolean isLoaded;
    /**
     * 广告数据是否正在加载
     */
    private boolean isLoading;
    /**
     * 更多游戏是否可用
     */
    private boolean isMoreGameEnable;
    /**
     * 广告数据请求
     */
    private String packageName;
    /**
     * 当前activity
     */
    private Activity mActivity;
    /**
     * 存放moregame入口按钮的根视图
     */
    private ViewGroup mRootViewGroup;

    private boolean isShown;

    /**
     * 记录promo的返回广告，主要为过滤广告使用
     */
    private List<String> promoApps = new ArrayList<>();
    /**
     * 广告应用安装广播的eventName的值
     */
    static final String PROMO_EVENT_VALUE = "moregame";
    /**
     * 广告应用安装广播的key
     */
    static final String PROMO_EVENT_KEY = "promo_event_tag";

    /**
     * 广告应用的保存表的key
     */
    static final String PROMO_TAG = "promo_ad";

    private MoreGame() {

    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized MoreGame getInstance() {
        if (sInstance == null)
            sInstance = new MoreGame();
        return sInstance;
    }

    public void init(final Activity activity, ViewGroup rootViewGroup) {
        mActivity = activity;
        mRootViewGroup = rootViewGroup;
        packageName = activity.getPackageName();
        eventPool = new EventPool();
        moreGamePop = new MoreGamePop(activity);
        moreGamePop.setEventPool(eventPool);
        // Keeps isShown in step with the popup, so onResume and onPause are forwarded only while
        // it is visible.
        moreGamePop.setMoreGameListeners(new MoreGamePop.IMoreGameListener() {
            @Override
            public void onDismiss() {
                isShown = false;
            }

            @Override
            public void onShow() {
                isShown = true;
            }
        });
        moreGameButton = new MoreGameEntryButton(activity);
        moreGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreGamePop();
                MoreGameEventStatisticsImp.entryEventStatistics(2, "moregame_butt_main_entry");
            }
        });
        // 添加应用安装广播接收器
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appFilter.addDataScheme("package");
        statusReceiver = new APPStatusReceiver(eventPool);
        activity.registerReceiver(statusReceiver, appFilter);
    }

    public void setMoreGamePopListener(MoreGamePop.IMoreGameListener moreGameListener) {
        if (moreGamePop != null)
            moreGamePop.setMoreGameListeners(moreGameListener);
    }

    public void sendNativeMoreGameButtonCLickEvent() {
        MoreGameEventStatisticsImp.entryEventStatistics(2, "moregame_butt_game_own");
    }

    public void refreshAppStatus(String packageName) {
        // Ignored until a loaded configuration has enabled more games.
        if (!isMoreGameEnable)
            return;
        if (moreGamePop != null)
            moreGamePop.updateAppStatus(packageName);
    }

    private void updateData(MoreGameDataBean bean) {
        // Cleared on every update, so a disabled configuration leaves the list empty and
        // isPromoApp returns false for every package.
        promoApps.clear();
        DataBean dataBean = bean.getData();
        isMoreGameEnable = dataBean.isIfMoreGameOpen();
        if (isMoreGameEnable) {
            dataEffective = !dataBean.getAppTableData().isEmpty();
            if (moreGamePop != null) {
                // The interval arrives in seconds; a value of 5 becomes 5000 ms.
                moreGamePop.setBannerLoopInterval(dataBean.getBannerRolliInterval() * 1000L);
                moreGamePop.update(dataBean);
            }
            if (moreGameButton != null)
                moreGameButton.update(dataBean);
            // Table ids are added as they come; banner ids are added only if not already present,
            // so an app in both lists appears once.
            for (AppInfoBean appInfoBean : dataBean.getAppTableData()) {
                promoApps.add(appInfoBean.getAppId());
            }

            for (AppInfoBean appInfoBean : dataBean.getAppBannerData()) {
                if (!promoApps.contains(appInfoBean.getAppId()))
                    promoApps.add(appInfoBean.getAppId());
            }
        }
    }

    /**
     * 请求广告数据
     */
    public void loadData() {
        // 判断是否正在请求
        if (isLoading) {
            Log.d("moregame", "moregame is loading...");
            return;
        }
        isLoading = true;
        // packageName is set in init(), so calling this before init() sends a null app id.
        DataCenter.load(packageName, AppInfoUtils.getFenvabexChannel(), this);
    }

    boolean isPromoApp(String packageName) {
        return promoApps.contains(packageName);
    }

    public boolean isShown() {
        return isShown;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isMoreGameEnable() {
        return isMoreGameEnable;
    }

    /**
     * Checked in this order, and only the first failing condition is logged.
     */
    public boolean isMoreGameAvailable() {
        if (!isLoaded) {
            Log.d("moregame", "is not loaded.");
            return false;
        }
        if (!isMoreGameEnable) {
            Log.d("moregame", "is disable.");
            return false;
        }
        if (!dataEffective) {
            Log.d("moregame", "data is null.");
            return false;
        }
        return true;
    }

    public void showMoreGamePop() {
        if (!isMoreGameAvailable())
            return;
        if (moreGamePop != null)
            moreGamePop.show();
        else
            Log.e("moregame", "moregame is not init finish.");
    }

    public void dismissMoreGamePop() {
        if (moreGamePop != null) {
            moreGamePop.dismiss();
        } else
            Log.e("moregame", "moregame is not init finish.");
    }

    private int marginXPx, marginYPx;
    private int alignX, alignY;
    private boolean needShowMoreGameButton;

    /**
     * Stores the placement and tries right away; if the data is not ready yet, onSuccess retries
     * through the no-argument overload.
     */
    public void showMoreGameButton(int marginXPx, int marginYPx, int alignX, int alignY) {
        needShowMoreGameButton = true;
        this.marginXPx = marginXPx;
        this.marginYPx = marginYPx;
        this.alignX = alignX;
        this.alignY = alignY;
        showMoreGameButton();
    }

    private void showMoreGameButton() {
        if (!needShowMoreGameButton)
            return;
        if (!isMoreGameAvailable())
            return;
        if (moreGameButton != null) {
            moreGameButton.show(mRootViewGroup);
            moreGameButton.setPosition(marginXPx, marginYPx, alignX, alignY);
        }
        // The request is cleared only after the button has actually been shown, so it stays
        // pending while the data is unavailable.
        needShowMoreGameButton = false;
    }

    public void hideMoreGameButton() {
        // Cancels any pending show request even when the button is not currently usable.
        needShowMoreGameButton = false;
        if (!isMoreGameAvailable())
            return;
        if (moreGameButton != null)
            moreGameButton.hide();
    }

    public void onResume() {
        if (moreGamePop != null && isShown)
            moreGamePop.onResume();
    }

    public void onPause() {
        if (moreGamePop != null && isShown)
            moreGamePop.onPause();
    }

    public void destroy() {
        try {
            // Throws if init() never ran or destroy() already ran; the exception is caught and
            // printed.
            mActivity.unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (moreGamePop != null) {
            moreGamePop.destroy();
            moreGamePop = null;
        }
        if (moreGameButton != null) {
            moreGameButton.destroy();
            moreGameButton = null;
        }
        mActivity = null;
        mRootViewGroup = null;
    }

    @Override
    public void onSuccess(MoreGameDataBean obj) {
        isLoading = false;
        // Only act 0 counts as success; otherwise isLoaded keeps its previous value, so data from
        // an earlier load stays usable.
        if (obj.getAct() == 0) {
            isLoaded = true;
            updateData(obj);
            showMoreGameButton();
        } else {
            Log.e("moregame", "load more game data failed." + obj.getAct() + "," + obj.getMsg());
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // Failure resets the flags without logging and without touching the data already passed to
        // the views.
        isLoaded = false;
        isLoading = false;
    }
}
