package com.dalnovo.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {
    public GlideRoundTransform(Context context) {
        super(context);
    }
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) { return toTransform; }
    public String getId() { return getClass().getName(); }
}
