/*
 * A Glide BitmapTransformation that centre-crops the loaded bitmap to the requested size and then
 * paints it through a BitmapShader as a rounded rectangle with a fixed pixel radius. Bitmaps are
 * taken from Glide's BitmapPool and returned to it to limit allocations.
 */
package com.lf.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 变换：按目标大小居中裁剪后画成圆角
 */
public class GlideRoundTransform extends BitmapTransformation {
    /** 圆角半径，像素 */
    private int mRadius;

    public GlideRoundTransform(Context context, int radius) {
        super(context);
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A possible reusable target for the crop; it may be null, in which case centerCrop
        // allocates one.
        Bitmap recycled = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Bitmap source = TransformationUtils.centerCrop(recycled, toTransform, outWidth, outHeight);
        // centerCrop can return the input itself when no crop is needed, which leaves the pooled
        // bitmap unused; it goes back to the pool or is freed.
        if (recycled != null && recycled != source && !pool.put(recycled)) {
            recycled.recycle();
        }
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        // The cropped intermediate is released here, but never toTransform itself, which Glide
        // owns.
        if (source != toTransform && !pool.put(source)) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the cache key, so results with radius 8 and radius 16 are cached
        // apart.
        return getClass().getName() + mRadius;
    }
}
