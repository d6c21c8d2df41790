/*
 * Binds bean values to views by name through reflection. holdViews walks a view tree and keeps
 * each view whose id entry name matches a field or getter of the given class. showViews then reads
 * each matching member from a bean and hands the value to setValue, which picks text, image or
 * list display by view type. Lookups are cached per class in mMembers, misses included, so
 * reflection runs once for each class and name. Views are kept only for names found on the class
 * given to holdViews.
 */
package com.lf.view.tools;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 把 bean 的字段显示到一行的子 View 上。
 * 约定：View 的 id 名（如 R.id.money 的 "money"）与 bean 的字段名相同，就显示该字段的值；
 * 没有这个字段时用同名的 getter（order_num → getOrder_num()）。
 * TextView 显示文字；ImageView 显示图片（String 为图片地址，Integer 为资源 id）；
 * AbsListView（如九宫格）显示 List 或数组，图片地址显示为图片，其它显示为文字。
 */
public class Bean2View {
    /** 每个类的 名字 → 字段/getter，查一次后缓存；找不到的名字存 NONE */
    private static final HashMap<Class<?>, HashMap<String, Object>> mMembers = new HashMap<>();
    /**
     * Marks a name that was looked up and not found, since HashMap.get returns null both for that
     * and for a name never looked up.
     */
    private static final Object NONE = new Object();

    /**
     * 找出 root 下所有 id 名与 cls 的字段同名的 View（root 本身也算）
     */
    public static ArrayList<View> holdViews(Class<?> cls, ViewGroup root) {
        ArrayList<View> views = new ArrayList<>();
        collect(cls, root, views);
        return views;
    }

    private static void collect(Class<?> cls, View view, ArrayList<View> views) {
        String name = getIdName(view);
        // A matching AdapterView is kept, but its children are not searched.
        if (name != null && findMember(cls, name) != null) {
            views.add(view);
            // 列表类的子 View 由它自己的 adapter 管理
            if (view instanceof AdapterView) {
                return;
            }
        }
        // AdapterViews that don't match are not searched either; their rows belong to their
        // adapter and get recycled.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(cls, group.getChildAt(i), views);
            }
        }
    }

    /**
     * 把 bean 显示到 holdViews 找出的 View 上
     */
    public static void showViews(Context context, Object bean, ArrayList<View> views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            showView(context, bean, view);
        }
    }

    /**
     * 把 bean 中与 view 的 id 同名的字段显示到 view 上；没有同名字段时不改动
     */
    public static void showView(Context context, Object bean, View view) {
        // A null bean leaves the views as they are.
        if (bean == null) {
            return;
        }
        String name = getIdName(view);
        if (name == null) {
            return;
        }
        // The lookup uses the bean's runtime class, which may differ from the class given to
        // holdViews.
        Object member = findMember(bean.getClass(), name);
        if (member == null) {
            return;
        }
        Object value;
        try {
            if (member instanceof Field) {
                value = ((Field) member).get(bean);
            } else {
                value = ((Method) member).invoke(bean);
            }
        } catch (Exception e) {
            // A read or getter that fails is logged, and the view is left unchanged.
            e.printStackTrace();
            return;
        }
        setValue(context, view, value);
    }

    private static void setValue(Context context, View view, Object value) {
        // TextView is tested first, so Button, EditText and other subclasses show text; null shows
        // "" and other values go through String.valueOf, e.g. 12.5 shows "12.5".
        if (view instanceof TextView) {
            ((TextView) view).setText(value == null ? "" : value instanceof CharSequence
                    ? (CharSequence) value : String.valueOf(value));
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // Any Integer is taken as a drawable resource id.
            if (value instanceof Integer) {
                imageView.setImageResource((Integer) value);
            } else if (value != null && value.toString().length() > 0) {
                // Any other value that isn't empty is loaded by Glide from its toString form.
                Glide.with(context).load(value.toString()).into(imageView);
            } else {
                // Null or empty clears the image so a recycled row does not keep the old one.
                imageView.setImageDrawable(null);
            }
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).setAdapter(new ValueAdapter(context, toList(value)));
        }
    }

    /**
     * Turns a value into a list for ValueAdapter: a collection is copied, an array is read element
     * by element, a single value becomes a one-item list and null an empty list.
     */
    private static List<Object> toList(Object value) {
        ArrayList<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            // Array.get also boxes primitive arrays, e.g. int[]{1, 2} becomes [1, 2].
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    private static String getIdName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            // e.g. R.id.money gives "money"; only the entry name is used, so ids with the same
            // name in different packages match the same member.
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            // 代码里生成的 id 没有名字
            return null;
        }
    }

    /**
     * @return 名为 name 的字段（含父类的），或 get+Name 的无参方法；都没有时为 null
     */
    private static synchronized Object findMember(Class<?> cls, String name) {
        // Synchronized because both levels of the cache are plain HashMaps.
        HashMap<String, Object> members = mMembers.get(cls);
        if (members == null) {
            members = new HashMap<>();
            mMembers.put(cls, members);
        }
        Object member = members.get(name);
        // null here means the name was never looked up; a cached miss is NONE and skips lookUp.
        if (member == null) {
            member = lookUp(cls, name);
            members.put(name, member == null ? NONE : member);
        }
        return member == NONE ? null : member;
    }

    private static Object lookUp(Class<?> cls, String name) {
        // Walks from cls up to, but not including, Object; the nearest class declaring the name
        // wins, and a static field with that name is passed over for the superclass.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Needed so private fields can be read.
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // 继续找父类
            }
        }
        // Only the first letter is upper-cased, e.g. order_num becomes getOrder_num.
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            // getMethod finds only public methods with no arguments, inherited ones included.
            Method method = cls.getMethod(getter);
            // A void method has no value to show.
            if (method.getReturnType() != void.class) {
                return method;
            }
        } catch (NoSuchMethodException e) {
            // 没有 getter
        }
        return null;
    }

    /**
     * 列表字段的 adapter：图片地址显示为正方形图片，其它值显示为文字
     */
    private static class ValueAdapter extends BaseAdapter {
        private Context mContext;
        private List<Object> mValues;

        ValueAdapter(Context context, List<Object> values) {
            mContext = context;
            mValues = values;
        }

        @Override
        public int getCount() {
            return mValues.size();
        }

        @Override
        public Object getItem(int position) {
            return mValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row types so that an image row is only recycled into another image row, and a
            // text row into a text row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 for http or https strings, 1 for everything else.
            return isImageUrl(mValues.get(position)) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object value = mValues.get(position);
            if (isImageUrl(value)) {
                // The instanceof check makes sure a row of the other kind is never reused.
                ImageView imageView = convertView instanceof SquareImageView
                        ? (ImageView) convertView : new SquareImageView(mContext);
                Glide.with(mContext).load(value.toString()).centerCrop().into(imageView);
                return imageView;
            }
            TextView textView = convertView instanceof TextView
                    ? (TextView) convertView : new TextView(mContext);
            textView.setText(value == null ? "" : String.valueOf(value));
            return textView;
        }

        private boolean isImageUrl(Object value) {
            if (!(value instanceof String)) {
                return false;
            }
            String s = (String) value;
            return s.startsWith("http://") || s.startsWith("https://");
        }
    }

    /** 高度等于宽度的 ImageView */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed for the height as well, so the view is as tall as it is
            // wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
