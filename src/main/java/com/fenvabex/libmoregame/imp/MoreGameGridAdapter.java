/*
 * Lays the more-games list out as rows for an AdapterView. Each adapter position is one horizontal
 * LinearLayout with numColumns tiles, and item index = row * numColumns + column. Install state is
 * read from MoreGameUtils at bind time, so update() with no argument rebinds to pick up a
 * refreshed install cache. Tapping a tile or its button first opens the app or its store page,
 * then reports the flat item index to OnItemClickListener.
 */
package com.fenvabex.libmoregame.imp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.utils.MoreGameUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 更多游戏列表的适配器：每行 numColumns 个应用，各有图标和按钮（已安装“打开”，未安装“获取”）。
 * 点击应用或按钮：已安装打开应用，否则打开商店链接，然后通知 OnItemClickListener。
 */
public class MoreGameGridAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * update(list) stores the caller's list itself, so changes the caller makes to it show up at
     * the next rebind.
     */
    private List<AppInfoBean> dataList = new ArrayList<>();
    /**
     * Must be at least 1: getCount divides by it, and getView builds this many tiles per row.
     */
    private int numColumns = 1;
    private OnItemClickListener onItemClickListener;

    MoreGameGridAdapter(Activity activity) {
        this.activity = activity;
    }

    void update(List<AppInfoBean> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    /**
     * 刷新各应用的安装状态
     */
    void update() {
        notifyDataSetChanged();
    }

    void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        notifyDataSetChanged();
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 apps in 3 columns give (7 + 2) / 3 = 3 rows, and the last row holds
        // one app.
        return (dataList.size() + numColumns - 1) / numColumns;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the first app of the row; for row 2 with 3 columns, that is dataList item
        // 6.
        return dataList.get(position * numColumns);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // A recycled row is reused only if it has the current column count; after setNumColumns,
        // rows of the old width are rebuilt.
        if (row == null || row.getChildCount() != numColumns) {
            row = new LinearLayout(activity);
            for (int i = 0; i < numColumns; i++) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_moregame_item, row, false);
                ViewHolder holder = new ViewHolder();
                holder.icon = itemView.findViewById(R.id.moregame_item_icon);
                holder.name = itemView.findViewById(R.id.moregame_item_name);
                holder.button = itemView.findViewById(R.id.moregame_item_button);
                itemView.setTag(holder);
                row.addView(itemView);
            }
        }
        for (int i = 0; i < numColumns; i++) {
            View itemView = row.getChildAt(i);
            int index = position * numColumns + i;
            // Trailing cells of the last row: with 7 apps in 3 columns, row 2 shows item 6 and
            // hides the other two cells. INVISIBLE keeps their space, so the row keeps its layout.
            if (index >= dataList.size()) {
                itemView.setVisibility(View.INVISIBLE);
                continue;
            }
            // Reset because the same view may have been hidden when it last served a shorter last
            // row.
            itemView.setVisibility(View.VISIBLE);
            bind(index, itemView, (ViewHolder) itemView.getTag());
        }
        return row;
    }

    private void bind(final int index, final View itemView, final ViewHolder holder) {
        final AppInfoBean bean = dataList.get(index);
        holder.appid = bean.getAppId();
        holder.name.setText(bean.getAppId());
        // Picasso cancels any earlier request into the same ImageView, so a recycled tile does not
        // later receive the previous app's icon.
        Picasso.get().load(bean.getIcon()).fit().centerCrop().into(holder.icon);
        boolean installed = MoreGameUtils.isAppInstalled(bean.getAppId());
        holder.button.setText(installed ? R.string.moregame_open : R.string.moregame_get);
        holder.button.setBackgroundResource(installed ? R.drawable.moregame_button_open : R.drawable.moregame_button_get);
        // Listeners are set again on every bind, so they capture this bean and index rather than
        // those of an app the view showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(bean);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClicked(index, holder, itemView);
            }
        });
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(bean);
                if (onItemClickListener != null)
                    onItemClickListener.onButtonClicked(index, holder, v);
            }
        });
    }

    private void open(AppInfoBean bean) {
        if (MoreGameUtils.isAppInstalled(bean.getAppId()))
            MoreGameUtils.openAppLuncher(activity, bean.getAndroidLaunchUrl());
        else
            MoreGameUtils.openLink(activity, bean.getAndroidLink());
    }

    public static class ViewHolder {
        /**
         * 应用包名
         */
        public String appid;
        ImageView icon;
        TextView name;
        TextView button;
    }

    /**
     * position is the flat index into the data list, not the adapter row.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position, ViewHolder viewHolder, View itemView);

        void onButtonClicked(int position, ViewHolder viewHolder, View buttonView);
    }
}
