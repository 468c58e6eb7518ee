/*
 * Picasso transformation that draws each bitmap into a new ARGB_8888 bitmap of the same size with
 * rounded corners, using the source as a clamped shader fill. It recycles the source, as Picasso
 * requires when a transformation returns a new bitmap.
 */
package com.fenvabex.componentpromointer.imp;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * @des Picasso 圆角转换，圆角半径为短边的 1/20。
 */
public class RoundBitmapTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 400x200 bitmap the radius is 200 / 20 = 10 px.
        float radius = Math.min(source.getWidth(), source.getHeight()) / 20f;
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // A fixed key, so Picasso's cache treats every use of this transformation as the same one.
        return "promo_inter_round";
    }
}
