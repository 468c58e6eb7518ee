/*
 * Shows items as one page, or in multi-page mode as three pages (previous, current, next) stacked
 * in this FrameLayout and shifted sideways at layout time. current is the only position state:
 * indexAt wraps current plus a page offset around the list, and display hands each page its item
 * through the XImageLoder. The auto-play task advances current and reposts itself on a main-thread
 * Handler. setMultiPageModel and setPageParam take effect only at the next update(list), where the
 * pages are built.
 */
package com.fenvabex.libmoregame.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.libmoregame.R;
import com.fenvabex.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 简单轮播：每页一个 ImageView（布局参数为 pageParam），自动播放时每 delayTime 换到下一项。
 * 多页模式下当前页两侧显示前一项和后一项的一部分。
 */
public class XBanner extends FrameLayout {

    private List<?> items = new ArrayList<>();
    private List<ImageView> pages = new ArrayList<>();
    /**
     * Each page gets its own copy in update(list), so editing the object returned by getPageParam
     * affects only pages built later.
     */
    private FrameLayout.LayoutParams pageParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    private boolean multiPage;
    private boolean autoPlay;
    private long delayTime = 5000;
    /**
     * 当前项下标
     */
    private int current;
    private XImageLoder imageLoder;
    private OnBannerItemClickListener itemClickListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // With one item or none, current is left as it is, but the task still reposts and
            // keeps ticking until it is stopped.
            if (items.size() > 1) {
                current = (current + 1) % items.size();
                display();
            }
            // delayTime is read on every run, so setDelayTime changes the interval from the next
            // tick on.
            handler.postDelayed(this, delayTime);
        }
    };

    public XBanner(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setItemClickListener(OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setImageLoder(XImageLoder imageLoder) {
        this.imageLoder = imageLoder;
    }

    public FrameLayout.LayoutParams getPageParam() {
        return pageParam;
    }

    public void setPageParam(FrameLayout.LayoutParams pageParam) {
        this.pageParam = pageParam;
    }

    public void setMultiPageModel(boolean multiPage) {
        this.multiPage = multiPage;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * 换新数据，从第一项开始显示
     */
    public void update(List<?> list) {
        items = list;
        current = 0;
        removeAllViews();
        pages.clear();
        // In multi-page mode, i = 0, 1, 2 become offsets -1, 0, +1 around current.
        for (int i = 0; i < (multiPage ? 3 : 1); i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setBackgroundResource(R.drawable.moregame_page_placeholder);
            final int offset = multiPage ? i - 1 : 0;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offset is resolved at tap time, so the listener gets the item the page
                    // shows now, not the one it showed when built.
                    if (itemClickListener != null && !items.isEmpty()) {
                        int index = indexAt(offset);
                        itemClickListener.onItemClick(items.get(index), index);
                    }
                }
            });
            addView(page, new FrameLayout.LayoutParams(pageParam));
            pages.add(page);
        }
        display();
    }

    /**
     * 重新显示当前各页
     */
    public void update() {
        display();
    }

    private int indexAt(int offset) {
        // Adding items.size() keeps the sum non-negative before %: with 5 items and current 0,
        // offset -1 gives (0 - 1 + 5) % 5 = 4, the last item. Both callers check for an empty list
        // first, which keeps % away from zero.
        return (current + offset + items.size()) % items.size();
    }

    private void display() {
        for (int i = 0; i < pages.size(); i++) {
            ImageView page = pages.get(i);
            // An empty list hides every page; without an imageLoder the pages stay visible with
            // only the placeholder background.
            page.setVisibility(items.isEmpty() ? GONE : VISIBLE);
            if (!items.isEmpty() && imageLoder != null)
                imageLoder.displayImage(getContext(), items.get(indexAt(multiPage ? i - 1 : 0)), page);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 多页模式：前一页和后一页移到当前页两侧
        if (pages.size() == 3) {
            int shift = pages.get(1).getWidth() + ConvertUtils.dip2px(8);
            pages.get(0).offsetLeftAndRight(-shift);
            pages.get(2).offsetLeftAndRight(shift);
        }
    }

    public void startAutoPlay() {
        // Pending posts are removed first, so repeated calls leave at most one scheduled tick.
        stopAutoPlay();
        if (autoPlay)
            handler.postDelayed(task, delayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    public void releaseBanner() {
        stopAutoPlay();
        if (imageLoder != null)
            imageLoder.cancel();
    }

    public interface OnBannerItemClickListener {
        void onItemClick(Object item, int index);
    }
}
