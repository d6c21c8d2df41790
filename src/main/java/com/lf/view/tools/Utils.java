/*
 * Sizes a View to a given width and to a height taken from an image's aspect ratio. Images are
 * loaded with Glide, and each URL's pixel size is kept in a static map. A remembered size resizes
 * the View at once; otherwise a guessed height is returned, and Glide's callback later fixes the
 * size and sets the bitmap as the image or the background. heightForWidth and resize hold the
 * shared math and layout steps.
 */
package com.lf.view.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;

/**
 * 图片相关的小工具
 */
public class Utils {
    /** 已知图片的宽高，按 url 记录 */
    private static HashMap<String, int[]> mImageSizes = new HashMap<>();

    /**
     * 按给定宽度显示网络图片，高度按图片的宽高比算出。
     * 图片尺寸已知时（加载过一次）立即设置 View 的宽高并返回高度；第一次时先返回 View 当前的高度
     * （没有则按正方形返回宽度），图片下载后再调整 View 的高度。
     * View 是 ImageView 时图片显示在其中，否则作为背景。
     *
     * @return 按宽度算出的高度（像素）
     */
    public static int refreshImageWithUrl(final View view, final String url, final int width) {
        // A null url is still a valid HashMap key here, so the lookup simply misses.
        int[] size = mImageSizes.get(url);
        int height;
        if (size != null) {
            height = heightForWidth(size, width);
            resize(view, width, height);
        } else {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // For example, width 300 with lp.height set to WRAP_CONTENT (a negative value) guesses
            // 300, a square.
            height = lp != null && lp.height > 0 ? lp.height : width;
        }
        // A null or empty url stops here, before any load starts.
        if (url == null || url.length() == 0) {
            return height;
        }
        // The bitmap is requested on every call, even when its size is already known. Glide
        // delivers it on the main thread.
        Glide.with(view.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                int[] bitmapSize = new int[]{bitmap.getWidth(), bitmap.getHeight()};
                mImageSizes.put(url, bitmapSize);
                resize(view, width, heightForWidth(bitmapSize, width));
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else {
                    view.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(
                            view.getResources(), bitmap));
                }
            }
        });
        return height;
    }

    private static int heightForWidth(int[] size, int width) {
        if (size[0] <= 0) {
            return width;
        }
        // For example, an 800x600 image at width 400 gives 400 * 600 / 800 = 300. The long product
        // avoids int overflow, and the result is never below 1.
        return Math.max(1, (int) ((long) width * size[1] / size[0]));
    }

    private static void resize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
