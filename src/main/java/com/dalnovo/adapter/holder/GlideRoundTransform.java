/*
 * Redraws each incoming bitmap as a rounded rectangle on a new ARGB_8888 bitmap of the same size.
 * The corner radius is converted from dp to pixels once, in the constructor. outWidth and
 * outHeight are ignored, so the transform rounds the corners but never resizes. getId puts the
 * pixel radius into Glide's cache key.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dalnovo.tool.Tool;

/**
 * Glide transformation that draws the picture with round corners of 5dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private float radius;

    public GlideRoundTransform(Context context) {
        super(context);
        radius = Tool.dp2px(context, 5);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A pooled bitmap of the exact source size is reused when the pool has one; otherwise a
        // fresh one is allocated.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint();
        // The rectangle is exactly the source size, so the CLAMP shader maps source pixels one to
        // one, and only the rounded corners are cut away.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        new Canvas(result).drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The key includes the pixel radius, so devices or contexts with different densities cache
        // their results under different keys.
        return getClass().getName() + radius;
    }
}
