/*
 * Shows an image as a circle in two ways. The view clips its own drawing to the circle inscribed
 * in its padded content box on every draw, so any drawable ImageView renders comes out round. The
 * nested Glide transformation instead builds a new square bitmap holding the centre square of the
 * source painted as a disc, so the circle is part of the loaded image.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形显示的 ImageView（头像）：内容裁成内切圆
 */
public class CircleImageView extends ImageView {
    /**
     * Reused on every draw and cleared by reset, so drawing allocates no new Path.
     */
    private Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        mClipPath.reset();
        // Example: a 100x80 view with padding 10 on each side gives w=80, h=60, centre (50, 40)
        // and radius 30.
        mClipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
                Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restoreToCount keep the clip limited to the image drawn by super.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Glide 变换：取图片中间的正方形，裁成圆形
     */
    public static class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            // Example: a 200x120 source gives size 120, x 40 and y 0, so the middle 120x120 square
            // is used.
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;

            // A bitmap from the pool is tried first; a new one is created only when the pool has
            // none of this size and config.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // 把正方形的左上角移到 (0,0)
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Moving the shader by (-x, -y) puts the source pixel at (x, y) on the result's (0,
            // 0).
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            // The result is always as wide as the source's shorter side; outWidth and outHeight
            // are not used.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // The class name serves as the id, so every instance is the same transformation for
            // Glide's cache key.
            return getClass().getName();
        }
    }
}
