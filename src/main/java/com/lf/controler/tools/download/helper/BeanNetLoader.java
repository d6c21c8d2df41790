package com.lf.controler.tools.download.helper;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载一个对象的加载器：回复的 data 对象交给 {@link #onParseBean(JSONObject)}，
 * 它的返回值作为结果，由 {@link #get()} 取得。构造时给的对象是初始结果
 * （子类可以在 onParseBean 里填充 get() 取到的这个对象再返回它）。
 */
public abstract class BeanNetLoader extends NetLoader {
    private Object mBean;

    public BeanNetLoader(Context context, Object bean) {
        super(context);
        mBean = bean;
    }

    /**
     * 解析回复的 data 对象（没有 data 时是空对象），返回结果对象。
     */
    public abstract Object onParseBean(JSONObject json);

    /** 结果对象 */
    public Object get() {
        return mBean;
    }

    /** 不带参数加载（参数由 initDownloadTask 自己加） */
    public void loadResource() {
        loadResource(new LoadParam());
    }

    @Override
    public String parse(String previousResult, Object... objects) {
        JSONObject data;
        try {
            data = readObject(previousResult);
        } catch (FailReply e) {
            return e.getMessage();
        } catch (JSONException e) {
            return coreString("core_load_data_fail");
        }
        mBean = onParseBean(data);
        return null;
    }
}
