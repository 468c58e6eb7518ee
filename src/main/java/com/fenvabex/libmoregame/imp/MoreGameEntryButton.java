/*
 * Builds the floating more-games entry button and cycles the icons of the table apps on it.
 * update() replaces the app list. show() attaches the button to a root view and starts a Handler
 * loop that loads the next icon every loopInterval. setPosition() then aligns it to a corner using
 * whatever layout-params class the parent produced. hide() and destroy() stop the loop, leaving
 * the view invisible or gone respectively.
 */
package com.fenvabex.libmoregame.imp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.bean.DataBean;
import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MoreGameEntryButton {

    private ImageView iconImage;
    private LinearLayout button;
    private int position;
    /**
     * The default is 5000 ms; the setter ignores values of 1000 ms or less.
     */
    private long loopInterval = 5000;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates this
     * button.
     */
    private Handler handler = new Handler();

    MoreGameEntryButton(Context context) {
        // Inflated without a parent, so the view has no layout params until show() adds it.
        button = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_moregame_button_entry, null, false);
        iconImage = button.findViewById(R.id.image_icon);
    }

    public void setLoopInterval(long loopInterval) {
        if (loopInterval > 1000)
            this.loopInterval = loopInterval;
    }

    private List<AppInfoBean> dataList = new ArrayList<>();

    void update(DataBean dataBean) {
        dataList.clear();
        dataList.addAll(dataBean.getAppTableData());
        // An empty list hides the button and stops the loop; a later update with data does not
        // restart it until show() runs again.
        if (dataList.isEmpty())
            destroy();
    }

    void setPosition(int marginXPx,int marginYPx,int alignX,int alignY){
        Log.i("moregame_button","marginx: "+marginXPx + " marginy: "+marginYPx+" alignx: "+alignX+" aligny: "+alignY);
        // Expects the params that the parent generated in show(), so this must run after show(),
        // as MoreGame does.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        if(layoutParams instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            // An align value of 1 means left or top; any other value means right or bottom.
            // The opposite rules are cleared, so a second call does not keep the old alignment.
            relativeLayoutParams.removeRule(alignX==1? RelativeLayout.ALIGN_PARENT_RIGHT:RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayoutParams.removeRule(alignY==1?RelativeLayout.ALIGN_PARENT_BOTTOM:RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParams.addRule(alignX==1? RelativeLayout.ALIGN_PARENT_LEFT:RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayoutParams.addRule(alignY==1?RelativeLayout.ALIGN_PARENT_TOP:RelativeLayout.ALIGN_PARENT_BOTTOM);
        }else if(layoutParams instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams) layoutParams).gravity = (alignX==1? Gravity.START:Gravity.END)|(alignY==1?Gravity.TOP:Gravity.BOTTOM);
        }else if(layoutParams instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams) layoutParams).gravity = (alignX==1? Gravity.START:Gravity.END)|(alignY==1?Gravity.TOP:Gravity.BOTTOM);
        }
        // Negative margins are clamped to 0.
        if (marginXPx<0)
            marginXPx = 0;
        if (marginYPx<0)
            marginYPx = 0;
        int left,top,right,bottom;
        // For example, alignX 2, marginX 30, alignY 1 and marginY 20 give left 0, right 30, top 20
        // and bottom 0.
        if (alignX==1){
            left = marginXPx;
            right = 0;
        }else {
            left = 0;
            right = marginXPx;
        }
        if (alignY==1){
            top = marginYPx;
            bottom = 0;
        }else {
            top = 0;
            bottom = marginYPx;
        }
        layoutParams.setMargins(left, top, right, bottom);
        // Reapplying the params makes the parent lay the button out again with the new rules and
        // margins.
        button.setLayoutParams(layoutParams);
    }

    void setSize(int widthPx, int heightPx) {
        // 暂不使用
    }

    void show(ViewGroup rootViewGroup) {
        // Removed first from whatever parent it has, because adding a view that already has a
        // parent throws.
        if (button.getParent() instanceof ViewGroup)
            ((ViewGroup) button.getParent()).removeView(button);
        // Wrap-content: the inflated button has no params, and a FrameLayout's default ones fill it.
        rootViewGroup.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setVisibility(View.VISIBLE);
        // Restarts the loop from the current position instead of going back to the first icon.
        startLoop();
        MoreGameEventStatisticsImp.entryEventStatistics(1, "moregame_butt_main_entry");
    }

    void hide() {
        stopLoop();
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used by destroy().
        button.setVisibility(View.INVISIBLE);
    }

    void destroy() {
        button.setVisibility(View.GONE);
        // Removes every pending message, so the icon loop stops along with anything else posted to
        // this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private void startLoop() {
        // Removing the task first keeps only one chain of the task running, even when show() is
        // called repeatedly.
        stopLoop();
        handler.post(task);
    }

    private void stopLoop() {
        handler.removeCallbacks(task);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (dataList.isEmpty())
                return;
            // Wraps around, and also handles a list that shrank after update(): with 3 apps the
            // icons go 0, 1, 2, 0.
            if (position >= dataList.size()) {
                position = 0;
            }
            AppInfoBean appInfoBean = dataList.get(position);
            Picasso.get()
                    .load(appInfoBean.getIcon())
                    .centerCrop()
                    .fit()
                    .into(iconImage);
            position++;
            // Each run schedules the next one, so the loop continues until stopLoop, destroy, or
            // an empty list ends it.
            handler.postDelayed(this, loopInterval);
        }
    };
}
