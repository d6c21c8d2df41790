/*
 * Loads the category list and caches it in memory. requestClassification either answers from the
 * cache on the main thread, or queues the listener and starts a load. The loader's parse stores
 * the list in mClassifications. The loader's action is then broadcast with a baseloader_status
 * flag, and mReceiver hands the result to every queued listener and empties the queue. Only a
 * successful parse sets the cache, and nothing here clears it, so after the first success no more
 * requests are sent.
 */
package com.lf.coupon.logic.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品分类管理：从分类接口加载全部分类，加载成功后留在内存里，再请求时直接给出。
 */
public class GoodsManager {

    /** 分类加载成功 */
    public static final int LOAD_SUCCESS = -3;
    /** 分类加载失败 */
    public static final int LOAD_FAIL = -1;

    private static GoodsManager mGoodsManager;

    private Context mContext;
    private ClassificationLoader mClassificationLoader;
    private ArrayList<ClassificationBean> mClassifications;
    /** 等待结果的监听 */
    private ArrayList<ClassificationResultListener> mListeners = new ArrayList<>();

    public interface ClassificationResultListener {
        /** 加载失败（随后还会收到 loadClassification(LOAD_FAIL, null)） */
        void loadClassificationFail();

        /** @param loadState LOAD_SUCCESS 时 list 是全部分类，其它值表示失败 */
        void loadClassification(int loadState, ArrayList<ClassificationBean> list);
    }

    private GoodsManager(Context context) {
        mContext = context.getApplicationContext();
        mClassificationLoader = new ClassificationLoader(mContext);
        // mReceiver is declared further down, but as a field initializer it is already set before
        // this constructor body runs. It listens for the loader's own action.
        mContext.registerReceiver(mReceiver, new IntentFilter(mClassificationLoader.getAction()));
    }

    public static GoodsManager getInstance(Context context) {
        if (mGoodsManager == null) {
            mGoodsManager = new GoodsManager(context);
        }
        return mGoodsManager;
    }

    /**
     * 请求分类，结果在主线程回调给 listener。已经加载过时直接给出内存里的结果。
     */
    public void requestClassification(final ClassificationResultListener listener) {
        if (mClassifications != null) {
            // The cached answer is posted rather than given inline, so the listener is called
            // after requestClassification returns, as it is after a real load.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.loadClassification(LOAD_SUCCESS, mClassifications);
                }
            });
            return;
        }
        mListeners.add(listener);
        // Every call made while nothing is cached starts a load, even if one is already running.
        // Each queued listener is answered once, by the next broadcast.
        mClassificationLoader.loadWithParams(new HashMap<String, String>());
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            // The queue is swapped out before the callbacks run. A listener that requests again
            // from a failure callback therefore waits for the next load instead of joining this
            // loop.
            ArrayList<ClassificationResultListener> listeners = mListeners;
            mListeners = new ArrayList<>();
            for (ClassificationResultListener listener : listeners) {
                if (status) {
                    listener.loadClassification(LOAD_SUCCESS, mClassifications);
                } else {
                    listener.loadClassificationFail();
                    listener.loadClassification(LOAD_FAIL, null);
                }
            }
        }
    };

    /** 加载全部分类（classes.json） */
    private class ClassificationLoader extends NetLoader {

        ClassificationLoader(Context context) {
            super(context);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            return GoodsTaskUrl.getClassificationTask();
        }

        @Override
        public String parse(String previousResult, Object... objects) {
            String message = super.parse(previousResult, objects);
            if (message != null) {
                return message;
            }
            try {
                JSONArray array = new JSONObject(previousResult).getJSONArray("data");
                ArrayList<ClassificationBean> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    ClassificationBean bean = new ClassificationBean();
                    bean.setName(json.getString("name"));
                    bean.setIcon(json.optString("icon"));
                    list.add(bean);
                }
                // The list is published only after every item has parsed. A missing name makes
                // getString throw, so a partial list is never cached.
                mClassifications = list;
            } catch (JSONException e) {
                return mContext.getString(com.lf.base.R.string.core_load_data_fail);
            }
            return null;
        }
    }
}
