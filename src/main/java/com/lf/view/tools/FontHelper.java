/*
 * Loads a Typeface from the app's assets once per path and keeps it in a static map for the life
 * of the process. It then applies the Typeface to every TextView under a given View, keeping each
 * one's bold or italic style. A path that fails to load leaves the views unchanged, and because
 * failures are not cached, the next call tries the load again.
 */
package com.lf.view.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 给一个 View 及其所有子 View 中的文字设置 assets 里的字体
 */
public class FontHelper {
    /** 已加载的字体，按 assets 路径缓存 */
    private static HashMap<String, Typeface> mTypefaces = new HashMap<>();

    /**
     * Only Views present at the time of the call are changed; children added later keep their own
     * font.
     */
    public static void applyFont(Context context, View view, String fontPath) {
        Typeface typeface = getTypeface(context, fontPath);
        if (typeface != null) {
            applyTypeface(view, typeface);
        }
    }

    private static Typeface getTypeface(Context context, String fontPath) {
        Typeface typeface = mTypefaces.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                mTypefaces.put(fontPath, typeface);
            } catch (RuntimeException e) {
                // 字体文件不存在时保持系统字体
                e.printStackTrace();
            }
        }
        return typeface;
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // 保留原来的粗体/斜体
            Typeface old = textView.getTypeface();
            // For example, a TextView whose old typeface is BOLD gets the new font with BOLD
            // style.
            textView.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks the tree depth-first. Buttons and EditTexts are TextViews and get the font,
            // while other leaf Views such as ImageView are skipped.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
