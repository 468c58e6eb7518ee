package com.fenvabex.libmoregame.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * @des XBanner 的图片加载
 */
public interface XImageLoder {

    /**
     * 把 path（轮播项）显示到 imageView
     */
    void displayImage(Context context, Object path, ImageView imageView);

    /**
     * 取消进行中的加载
     */
    void cancel();
}
