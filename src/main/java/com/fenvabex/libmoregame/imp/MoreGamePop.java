/*
 * Shows a full-screen popup listing promoted apps, with a banner carousel as the header row of a
 * list whose cells come from a grid adapter. The constructor inflates the layout and then
 * configures the banner, the list and the PopupWindow, in that order. The caller supplies data
 * through update and then calls show. Banner and cell clicks come back here, and clicks on apps
 * that are not installed are recorded in shared preferences, the event pool and statistics. Banner
 * autoplay is started and stopped by show, by dismissal, by the host's lifecycle calls and by the
 * list's scroll state, and registered listeners hear each show and dismiss.
 */
package com.fenvabex.libmoregame.imp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.bean.DataBean;
import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.fenvabex.libmoregame.utils.AndroidBarUtils;
import com.fenvabex.libmoregame.utils.MoreGameUtils;
import com.fenvabex.libmoregame.widget.XBanner;
import com.fenvabex.libmoregame.widget.XImageLoder;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ScreenUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class MoreGamePop implements PopupWindow.OnDismissListener, MoreGameGridAdapter.OnItemClickListener, XBanner.OnBannerItemClickListener {

    /**
     * Width-to-height ratio of a banner page: portrait pages are a third of the screen width tall,
     * and landscape margins size the page from three times its height.
     */
    private static final int RATIO = 3;

    private static final long DELAY_TIME = 5 * 1000;

    private PopupWindow popupWindow;

    private ListView moreGameListView;

    private LinearLayout headerContainer;

    private XBanner moregameBanner;

    private MoreGameGridAdapter moreGameAdapter;

    /**
     * Adapter position of the topmost visible row, written by onScroll and read when scrolling
     * stops; 0 means the banner header is at the top.
     */
    private int firstVisibleItem;

    private int headerCount;

    private boolean isLandscape;

    private List<AppInfoBean> bannerList;

    private List<AppInfoBean> tableList;

    /**
     * Every registered listener is kept, so adding the same one twice makes it hear each event
     * twice.
     */
    private List<IMoreGameListener> moreGameListeners;

    private Activity mHostActivity;

    /**
     * Receives a record of each click on an app that is not installed; it must be set through
     * setEventPool before such a click, because the click handlers use it without a null check.
     */
    private EventPool eventPool;

    public MoreGamePop(Activity context) {

        firstVisibleItem = 0;
        headerCount = 0;

        bannerList = new ArrayList<>();
        tableList = new ArrayList<>();
        moreGameListeners = new ArrayList<>();

        this.mHostActivity = context;

        // Only the requested orientation is read, so an activity left at unspecified or plain
        // sensor orientation counts as portrait here.
        int screenOrientation = this.mHostActivity.getRequestedOrientation();
        isLandscape = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;

        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = inflater.inflate(R.layout.layout_moregame, null);

        contentView.findViewById(R.id.close_moregame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // refresh the installed package info
        MoreGameUtils.refreshPackageInfo(context);

        // The banner must exist and be configured before it goes into the header container, and
        // the header must exist before configList adds it to the list.
        moregameBanner = new XBanner(mHostActivity);
        configBanner();

        headerContainer = new LinearLayout(context);
        headerContainer.addView(moregameBanner);

        moreGameListView = contentView.findViewById(R.id.grid_moregame);
        configList();

        initPop(contentView);
    }

    private void initPop(View contentView) {
        popupWindow = new PopupWindow(this.mHostActivity);
        popupWindow.setContentView(contentView);
        // Both dimensions are MATCH_PARENT and clipping is disabled further down, so the popup
        // covers the whole window instead of a wrapped area.
        popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes key input and the back key closes it; the transparent
        // background drawable lets PopupWindow handle that dismissal on older platform versions,
        // while outside touches are ignored.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Routes every dismissal to onDismiss below, whether it comes from the close button, the
        // back key, dismiss or destroy.
        popupWindow.setOnDismissListener(this);

        popupWindow.setAnimationStyle(R.style.moregame_pop_anim_style);

        popupWindow.setClippingEnabled(false);
    }

    private void configList() {

        moreGameAdapter = new MoreGameGridAdapter(mHostActivity);
        moreGameAdapter.update(tableList);
        // Landscape shows two app cells per row and portrait shows one.
        moreGameAdapter.setNumColumns(isLandscape ? 2 : 1);
        moreGameAdapter.setOnItemClickListener(this);

        // The header is added before setAdapter, which ListView requires on older platform
        // versions, so adapter position 0 is the banner.
        moreGameListView.addHeaderView(headerContainer);
        moreGameListView.setAdapter(moreGameAdapter);
        moreGameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {

                // When scrolling stops, autoplay resumes only if the banner row is the first
                // visible one, so the carousel does not keep turning while it is scrolled out of
                // view.
                if(newState == SCROLL_STATE_IDLE){//空闲（已经停止）
                    if (firstVisibleItem == 0) {
                        moregameBanner.startAutoPlay();
                    } else {
                        moregameBanner.stopAutoPlay();
                    }
                }else if(newState == SCROLL_STATE_TOUCH_SCROLL || newState ==SCROLL_STATE_FLING){//触摸屏幕/手指快速滑动后,手指松开发生的惯性滑动
                    moregameBanner.stopAutoPlay();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The value is only cached here, and the autoplay decision waits for the idle
                // state in onScrollStateChanged.
                MoreGamePop.this.firstVisibleItem = firstVisibleItem;
            }
        });
    }

    private void configBanner() {
        moregameBanner.setAutoPlay(true);
        moregameBanner.setItemClickListener(this);

        moregameBanner.setImageLoder(new XImageLoder() {
            @Override
            public void displayImage(Context context, Object path, final ImageView imageView) {

                // The banner passes each page's data object as path, so it must be an AppInfoBean;
                // the device language picks the Chinese or the English banner URL.
                AppInfoBean appInfo = (AppInfoBean) path;
                String bannerUrl = MoreGameUtils.isChinese() ?
                        appInfo.getCnBanPic() : appInfo.getEnBanPic();

                // Cancelling any pending load for this reused ImageView keeps an older, slower
                // request from overwriting the new image.
                Picasso.get().cancelRequest(imageView);
                // Requests are tagged with this loader object, so cancel() below drops every
                // outstanding banner load at once.
                Picasso.get()
                        .load(bannerUrl).tag(this)
                        .fit()
                        .transform(new Transformation() {
                            @Override
                            public Bitmap transform(Bitmap source) {
                                //这里是对图片处理 四边圆角
                                Paint paint = new Paint();
                                paint.setAntiAlias(true);
                                // The source is painted through a clamped shader into a new
                                // ARGB_8888 bitmap of the same size, so only pixels inside the
                                // rounded rectangle are kept and the corners stay transparent.
                                BitmapShader shader = new BitmapShader(source,
                                        Shader.TileMode.CLAMP,
                                        Shader.TileMode.CLAMP);
                                paint.setShader(shader);
                                Bitmap target = Bitmap.createBitmap(
                                        source.getWidth(),
                                        source.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(target);
                                RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
                                canvas.drawRoundRect(rect, 10, 10, paint); //重点 四个角度都是10
                                // Picasso expects the source to be recycled when a new bitmap is
                                // returned, and the check avoids recycling a bitmap that is being
                                // returned.
                                if (source != target) {
                                    source.recycle();
                                }
                                return target;
                            }

                            @Override
                            public String key() {
                                // Picasso adds this key to its cache key, so the rounded result is
                                // cached apart from unrounded loads of the same URL.
                                return "circle";
                            }
                        })
                        .into(imageView, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                // The view's tag records the load outcome: 1 on success and -1 on
                                // failure.
                                imageView.setTag(1);
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                                imageView.setTag(-1);
                            }
                        });
            }

            @Override
            public void cancel() {
                Picasso.get().cancelTag(this);
            }
        });

        Point screenWidthAndHeight = ScreenUtils.getScreenMetrics(this.mHostActivity);
        FrameLayout.LayoutParams pageParam = moregameBanner.getPageParam();
        pageParam.width = FrameLayout.LayoutParams.MATCH_PARENT;
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE reported by ScreenUtils selects the
        // multi-page layout, while the column count uses the broader isLandscape check from the
        // constructor.
        if(ScreenUtils.getActivityScreenOrientation(mHostActivity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            pageParam.height = ConvertUtils.dip2px(130);
            moregameBanner.setMultiPageModel(true);
            // 处理轮播缩略内容显示
            int horizontalMargin = (screenWidthAndHeight.x - RATIO * pageParam.height) / 2 - ConvertUtils.dip2px(20);
            pageParam.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        }else{
            // Portrait pages span the full width and are a third of it tall; for example, 1080px
            // wide gives 360px tall.
            pageParam.height = screenWidthAndHeight.x / RATIO;
            moregameBanner.setMultiPageModel(false);
            pageParam.setMargins(0, 0, 0, 0);
        }
        // The edited params are written back so the banner applies the new size and margins.
        moregameBanner.setPageParam(pageParam);
    }

    public void setEventPool(EventPool pool) {
        this.eventPool = pool;
    }

    /**
     * Each call appends another listener instead of replacing the previous one.
     */
    public void setMoreGameListeners(IMoreGameListener moreGameListener) {
        this.moreGameListeners.add(moreGameListener);
    }

    public void setBannerLoopInterval(long interval) {
        // Intervals of 1000 ms or less are ignored, and the banner keeps its current delay.
        if(interval > 1000){
            moregameBanner.setDelayTime(interval);
        }
    }

    public void update(DataBean bean) {
        // The old lists are emptied and then replaced by the bean's own lists, which the banner
        // and the adapter receive directly.
        bannerList.clear();
        tableList.clear();

        bannerList = bean.getAppBannerData();
        tableList = bean.getAppTableData();

        moregameBanner.update(bannerList);
        moreGameAdapter.update(tableList);
    }

    public void updateAppStatus(String appId) {
        // Re-renders the banner and the list from the data they already hold; no new data is
        // loaded.
        if (moregameBanner != null) {
            moregameBanner.update();
        }

        if (moreGameListView != null) {
            moreGameAdapter.update();
        }
    }

    public void onPause() {
        // The host forwards its pause and resume here so the carousel timer does not run while the
        // activity is hidden.
        moregameBanner.stopAutoPlay();
    }

    public void onResume() {
        moregameBanner.startAutoPlay();
    }

    public void show() {
        // The popup is anchored to the host's decor view, so the activity window must already be
        // attached when show is called.
        popupWindow.showAtLocation(mHostActivity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);

        // The navigation bar is hidden on the popup's own content view, because the popup is a
        // separate window from the activity.
        AndroidBarUtils.hideNavigationBar(popupWindow.getContentView());

        // Autoplay starts only while the banner header is attached to the list.
        if(moreGameListView.getHeaderViewsCount() != 0){
            moregameBanner.startAutoPlay();
        }

        // Listeners hear onShow after the window is up.
        for (IMoreGameListener moreGameListener : moreGameListeners) {
            moreGameListener.onShow();
        }
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    //need to be called when the parent of pop dismiss to avoid the window leaking
    public void destroy(){
        // If the popup is showing, dismissing it runs onDismiss first, which stops autoplay and
        // notifies listeners; the banner is released afterwards.
        popupWindow.dismiss();
        moregameBanner.releaseBanner();
    }

    /**
     * @param position 轮播图下标
     */
    @Override
    public void onItemClick(Object appInfo, int position) {
        // position is the banner index. An installed app is opened through its launch URL. Otherwise the
        // click is recorded in the "promo_ad" preferences under the package name, in the event
        // pool and in statistics, and the store link is opened.
        AppInfoBean bean = (AppInfoBean) appInfo;

        String packageName = bean.getAppId();
        String appLaunchUrl = bean.getAndroidLaunchUrl();
        String appLinkUrl = bean.getAndroidLink();

        if (MoreGameUtils.isAppInstalled(packageName)) {
            MoreGameUtils.openAppLuncher(mHostActivity, appLaunchUrl);
        } else {
            SPUtils.getInstance(MoreGame.PROMO_TAG)
                    .put(packageName, MoreGame.PROMO_EVENT_VALUE);
            // The banner index is stored with the BANNER form, so carousel clicks can be told
            // apart from list clicks that use TABLE.
            eventPool.put(packageName, position, AdEventStatistics.PromoForm.BANNER);
            MoreGameUtils.openLink(mHostActivity, appLinkUrl);
            MoreGameEventStatisticsImp.promoEventStatistics(
                    2,
                    position, packageName,
                    AdEventStatistics.PromoForm.BANNER);
        }
    }

    @Override
    public void onItemClicked(int position, MoreGameGridAdapter.ViewHolder viewHolder, View itemView) {
        // To check click tab
        if (!MoreGameUtils.isAppInstalled(viewHolder.appid)) {
            // Only apps that are not installed are recorded, and installed apps produce no record;
            // unlike a banner click, no link is opened here.
            SPUtils.getInstance(MoreGame.PROMO_TAG)
                    .put(viewHolder.appid, MoreGame.PROMO_EVENT_VALUE);
            eventPool.put(viewHolder.appid, position, AdEventStatistics.PromoForm.TABLE);
            MoreGameEventStatisticsImp.promoEventStatistics(
                    2,
                    position, viewHolder.appid,
                    AdEventStatistics.PromoForm.TABLE);
        }
    }

    @Override
    public void onButtonClicked(int position, MoreGameGridAdapter.ViewHolder viewHolder, View buttonView) {
        // To check click button
        if (!MoreGameUtils.isAppInstalled(viewHolder.appid)) {
            // Records exactly what onItemClicked records, so a button click and a cell click on
            // the same app leave the same trace.
            SPUtils.getInstance(MoreGame.PROMO_TAG)
                    .put(viewHolder.appid, MoreGame.PROMO_EVENT_VALUE);
            eventPool.put(viewHolder.appid, position, AdEventStatistics.PromoForm.TABLE);
            MoreGameEventStatisticsImp.promoEventStatistics(
                    2,
                    position, viewHolder.appid,
                    AdEventStatistics.PromoForm.TABLE);
        }
    }

    @Override
    public void onDismiss() {

        // stop autoplay
        Log.d("moregame pop", "onDismiss.");
        // Runs for every dismissal route, so autoplay stops even when the popup is closed with the
        // back key.
        moregameBanner.stopAutoPlay();

        for (IMoreGameListener moreGameListener : moreGameListeners) {
            moreGameListener.onDismiss();
        }

    }

    /**
     * Callbacks fired from show and from onDismiss, once for each registration.
     */
    public interface IMoreGameListener {
        void onShow();

        void onDismiss();
    }

}
