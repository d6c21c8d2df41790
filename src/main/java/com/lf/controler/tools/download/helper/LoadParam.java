/*
 * Holds the GET and POST parameter maps for one load, and bases equality, hash and text form only
 * on what those maps contain, so a LoadParam can serve as a map key in the loader. Callers fill it
 * through the returned maps or the add methods. copy gives a separate snapshot, so later edits to
 * the caller's object cannot change a stored key.
 */
package com.lf.controler.tools.download.helper;

import java.util.HashMap;

/**
 * 一次加载的参数：GET 参数和 POST 参数。
 * 两个 LoadParam 的参数内容相同即相等，加载器按内容保存结果，
 * 所以重新 new 一个参数相同的 LoadParam 就能取回对应的结果。
 */
public class LoadParam {
    private HashMap<String, String> mParams = new HashMap<>();
    private HashMap<String, String> mPostParams = new HashMap<>();

    public LoadParam() {
    }

    /** GET 参数（可直接修改） */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    /** POST 参数（可直接修改），有 POST 参数时请求以 POST 发送 */
    public HashMap<String, String> getPostParams() {
        return mPostParams;
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addPostParams(String key, String value) {
        mPostParams.put(key, value);
    }

    /** 内容相同的副本，加载器用它做键，调用者之后再改原参数也不影响 */
    LoadParam copy() {
        LoadParam param = new LoadParam();
        // putAll fills new maps, so the copy's maps are separate objects from this instance's
        // maps.
        param.mParams.putAll(mParams);
        param.mPostParams.putAll(mPostParams);
        return param;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoadParam)) {
            return false;
        }
        LoadParam other = (LoadParam) o;
        return mParams.equals(other.mParams) && mPostParams.equals(other.mPostParams);
    }

    @Override
    public int hashCode() {
        // Combines both map hashes, which keeps it consistent with equals. A LoadParam changed
        // after it was used as a HashMap key would hash differently and could no longer be found,
        // which is why the loader stores copies.
        return mParams.hashCode() * 31 + mPostParams.hashCode();
    }

    @Override
    public String toString() {
        return "LoadParam" + mParams + (mPostParams.isEmpty() ? "" : " post" + mPostParams);
    }
}
