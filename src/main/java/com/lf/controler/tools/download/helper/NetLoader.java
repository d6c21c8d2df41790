/*
 * Base for loaders that fetch a server reply for a set of parameters, parse it and announce the
 * outcome by broadcast. loadResource looks up a Record under a copy of the LoadParam and then
 * either does nothing (a load is running), rebroadcasts a success that has not expired, or calls
 * startLoad. startLoad builds the task on the calling thread, downloads on a shared daemon pool
 * and posts finishLoad to the main looper. finishLoad drops stale replies by checking record
 * identity and generation, calls parse, updates the record and broadcasts. The record map is the
 * shared state and is guarded by its own lock.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lf.controler.tools.download.DownloadCheckTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 联网加载器的基类。
 * <p>
 * 一次加载：在主线程用 {@link #initDownloadTask()} 建请求，把 LoadParam 的 GET/POST 参数加进去，
 * 在后台线程用 HttpURLConnection 请求，回到主线程调用 {@link #parse(String, Object...)}，
 * 然后发广播 {@link #getAction()}：每个请求参数（LoadParam 的 GET 和 POST 参数）作为 String extra，
 * 加上 boolean extra "baseloader_status"（是否成功），失败时还有 String extra "message"（失败提示）。
 * 接收者按这些 extra 认出自己的请求，再用内容相同的 LoadParam 读结果。
 * <p>
 * 服务器回复的格式：{"status":"ok","data":...} 或 {"status":"fail","message":"..."}。
 * 结果按 LoadParam 的内容保存；同一参数正在加载时不会重复请求。
 * {@link #setRefreshTime(NetRefreshBean)} 决定已成功的结果何时可以直接复用（不设则每次都联网）。
 */
public abstract class NetLoader {
    private static final String TAG = "NetLoader";
    private static final String EXTRA_STATUS = "baseloader_status";
    private static final String EXTRA_MESSAGE = "message";

    /**
     * A cached pool creates threads on demand and reuses idle ones; marking them daemon means they
     * do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NetLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** 加载状态 */
    public enum EnumLoadingStatus {
        /** 还没有加载过 */
        UnLoad,
        /** 正在加载 */
        Loading,
        /** 上次加载成功 */
        LoadSuccess,
        /** 上次加载失败 */
        LoadFail
    }

    /** 一个 LoadParam 的加载记录 */
    static class Record {
        /**
         * A new record starts as UnLoad, so loadResource passes it straight to startLoad.
         */
        EnumLoadingStatus status = EnumLoadingStatus.UnLoad;
        /** 每开始一次加载加一，用来丢掉被 refresh / release 取代的旧回复 */
        int generation;
        /** 成功过 */
        boolean loaded;
        /** 回复给出的过期时刻，0 表示没给 */
        long expiration;
    }

    /**
     * The application context is kept when one is available, so the loader does not hold on to an
     * Activity; it is used for string resources and broadcasts.
     */
    private final Context mAppContext;
    private NetRefreshBean mRefreshBean;
    /**
     * Keys are content-equal LoadParam copies; every access in this class synchronizes on the map
     * itself.
     */
    private final HashMap<LoadParam, Record> mRecords = new HashMap<>();

    public NetLoader(Context context) {
        // Falls back to the given context when it returns no application context.
        Context app = context.getApplicationContext();
        mAppContext = app != null ? app : context;
    }

    /** 建这次加载的请求（地址和固定参数），每次加载调用一次 */
    protected abstract DownloadCheckTask initDownloadTask();

    /**
     * 解析服务器回复，在主线程调用。
     *
     * @param previousResult 回复原文
     * @param objects        objects[0] 是这次请求的 LoadParam（objects[1] 是内部的加载记录）
     * @return null 表示回复已收下（成功）；否则是失败提示，作为广播的 "message"
     */
    public String parse(String previousResult, Object... objects) {
        // readData throws FailReply when status is not ok, carrying the server's message, and
        // throws JSONException for a malformed reply, which maps to the generic data-failure
        // string. Subclasses that keep the data are expected to return null on success.
        try {
            readData(previousResult);
            return null;
        } catch (FailReply e) {
            return e.getMessage();
        } catch (JSONException e) {
            return coreString("core_load_data_fail");
        }
    }

    /** 本加载器的广播 action（每个加载器类一个） */
    public String getAction() {
        // Each subclass gets its own action; for example, a class com.x.FooLoader yields
        // "com.x.FooLoader.LOAD_RESULT".
        return getClass().getName() + ".LOAD_RESULT";
    }

    public void setRefreshTime(NetRefreshBean refreshBean) {
        mRefreshBean = refreshBean;
    }

    public EnumLoadingStatus getLoadingStatus(LoadParam param) {
        Record record = findRecord(param);
        // A parameter set that was never loaded, or was released, reports UnLoad.
        return record == null ? EnumLoadingStatus.UnLoad : record.status;
    }

    /** 用这些 GET 参数加载 */
    public void loadWithParams(HashMap<String, String> params) {
        loadWithParams(params, null);
    }

    /** 用这些 GET 参数和 POST 参数加载 */
    public void loadWithParams(HashMap<String, String> params, HashMap<String, String> postParams) {
        // Null maps count as empty; entries are copied, so the caller's maps can change afterwards
        // without effect.
        LoadParam param = new LoadParam();
        if (params != null) {
            param.getParams().putAll(params);
        }
        if (postParams != null) {
            param.getPostParams().putAll(postParams);
        }
        loadResource(param);
    }

    /**
     * 按参数加载。正在加载就不再请求；按更新时间设置还没过期的成功结果直接再广播一次。
     */
    public void loadResource(LoadParam param) {
        // Working on a snapshot keeps the key stable: if the caller loads with {page=1} and then
        // sets page=2 on the same object, the stored key still says page=1.
        LoadParam key = param.copy();
        Record record = getRecord(key);
        // A second call with equal parameters while a request is in flight returns without
        // broadcasting; the reply that is already in flight broadcasts once for both calls.
        if (record.status == EnumLoadingStatus.Loading) {
            return;
        }
        // With no refresh bean, isExpired is always true and every call goes to the network. A
        // result that is still valid is broadcast through a posted message, not sent inside this
        // call.
        if (record.status == EnumLoadingStatus.LoadSuccess && !isExpired(record)) {
            postResult(key, true, null);
            return;
        }
        startLoad(key, record);
    }

    /** 丢掉这个参数的结果 */
    public void release(LoadParam param) {
        synchronized (mRecords) {
            // Equality is by content, so any LoadParam with the same parameters removes the
            // record. A reply still in flight then fails the record check in finishLoad and is
            // dropped.
            mRecords.remove(param);
        }
    }

    /** 丢掉所有结果 */
    public void release() {
        synchronized (mRecords) {
            // Any reply still in flight after this finds no record and is discarded.
            mRecords.clear();
        }
    }

    // ===== 给本包子类用的内部方法 =====

    /** 本库的字符串资源（values/core_strings.xml），按名字取 */
    String coreString(String name) {
        // Looks up the resource by name at run time; a name with no matching string gives id 0,
        // and getString throws for that id.
        return mAppContext.getString(mAppContext.getResources().getIdentifier(
                name, "string", mAppContext.getPackageName()));
    }

    /** 新记录，分页加载器换成自己的记录 */
    Record newRecord() {
        // A subclass that pages its data overrides this to store extra state in a Record subclass.
        return new Record();
    }

    Record findRecord(LoadParam param) {
        synchronized (mRecords) {
            return mRecords.get(param);
        }
    }

    /** 取记录，没有就建一个（以参数的副本为键） */
    Record getRecord(LoadParam key) {
        synchronized (mRecords) {
            Record record = mRecords.get(key);
            if (record == null) {
                record = newRecord();
                // Stores another copy, so even a caller that passes its own object cannot change
                // the stored key later.
                mRecords.put(key.copy(), record);
            }
            return record;
        }
    }

    /** 没设更新时间时：成功结果都算过期（每次联网） */
    boolean isExpired(Record record) {
        // No refresh bean means every success counts as expired.
        return mRefreshBean == null || mRefreshBean.isExpired(record.expiration);
    }

    boolean hasRefreshTime() {
        return mRefreshBean != null;
    }

    /** 请求建好后、发出前调用，分页加载器在这里加页码参数 */
    void onTaskReady(DownloadCheckTask task, Record record) {
    }

    /** 开始一次请求 */
    void startLoad(final LoadParam key, final Record record) {
        // Setting Loading first makes equal requests that arrive before the reply return early in
        // loadResource.
        record.status = EnumLoadingStatus.Loading;
        // Each start raises the generation. For example, if a refresh raises it from 1 to 2, the
        // reply captured with 1 no longer matches and is ignored.
        final int generation = ++record.generation;
        final DownloadCheckTask task;
        try {
            // The task is built on the calling thread. A RuntimeException here is logged and
            // reported through the normal finish path with a null reply, so the status always
            // leaves Loading.
            task = initDownloadTask();
            for (Map.Entry<String, String> entry : key.getParams().entrySet()) {
                task.addParams(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : key.getPostParams().entrySet()) {
                task.addPostParams(entry.getKey(), entry.getValue());
            }
            onTaskReady(task, record);
        } catch (RuntimeException e) {
            Log.w(TAG, "initDownloadTask failed", e);
            postFinish(key, record, generation, null, 0);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    // Any exception leaves reply null, and finishLoad reports that as a network
                    // failure.
                    reply = task.download();
                } catch (Exception e) {
                    Log.w(TAG, "load failed: " + task.mUrl + " " + e);
                }
                // The expiration is read after the download whatever the outcome; finishLoad
                // stores it only on success.
                postFinish(key, record, generation, reply, task.getExpiration());
            }
        });
    }

    private void postFinish(final LoadParam key, final Record record, final int generation,
                            final String reply, final long expiration) {
        // Switches to the main thread, so finishLoad, parse and record updates happen on the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLoad(key, record, generation, reply, expiration);
            }
        });
    }

    /** 回复到达（主线程） */
    private void finishLoad(LoadParam key, Record record, int generation, String reply, long expiration) {
        // 期间被 release 或重新开始的，丢掉这个回复
        if (findRecord(key) != record || record.generation != generation) {
            return;
        }
        String message;
        if (reply == null) {
            // A null reply means either the download threw or building the task failed.
            message = coreString("core_load_net_fail");
        } else {
            try {
                // parse receives the key as objects[0] and the record as objects[1]; a
                // RuntimeException thrown from a subclass's parse is treated as a data failure.
                message = parse(reply, key, record);
            } catch (RuntimeException e) {
                Log.w(TAG, "parse failed", e);
                message = coreString("core_load_data_fail");
            }
        }
        if (message == null) {
            record.status = EnumLoadingStatus.LoadSuccess;
            record.loaded = true;
            // On failure, loaded and expiration keep their earlier values; only status changes to
            // LoadFail.
            record.expiration = expiration;
        } else {
            record.status = EnumLoadingStatus.LoadFail;
        }
        sendResult(key, message == null, message);
    }

    /** 稍后在主线程广播（不联网直接给结果时用） */
    void postResult(final LoadParam key, final boolean status, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendResult(key, status, message);
            }
        });
    }

    private void sendResult(LoadParam key, boolean status, String message) {
        Intent intent = new Intent(getAction());
        intent.setPackage(mAppContext.getPackageName());
        // POST entries go in first and GET entries second, so on a name clash the GET value wins;
        // the status and message extras are written last and override a parameter with the same
        // name.
        for (Map.Entry<String, String> entry : key.getPostParams().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : key.getParams().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra(EXTRA_STATUS, status);
        if (!status) {
            intent.putExtra(EXTRA_MESSAGE, message);
        }
        // setPackage limits delivery to receivers in this app.
        mAppContext.sendBroadcast(intent);
    }

    // ===== 回复格式 =====

    /** 服务器回复 status 不是 ok，message 是服务器给的提示 */
    static class FailReply extends Exception {
        FailReply(String message) {
            super(message);
        }
    }

    /**
     * 读回复信封，返回 data（JSONObject、JSONArray、字符串、数字，没有则 null）；
     * data 是一段 JSON 字符串时解析成 JSONObject / JSONArray。
     */
    Object readData(String reply) throws JSONException, FailReply {
        // A reply that is not a JSON object, such as an HTML error page, throws JSONException
        // here.
        JSONObject json = new JSONObject(reply);
        // A missing status reads as an empty string and is treated as a failure.
        if (!"ok".equals(json.optString("status"))) {
            // A message that is JSON null, missing or empty falls back to the generic data-failure
            // string.
            String message = json.isNull(EXTRA_MESSAGE) ? null : json.optString(EXTRA_MESSAGE, null);
            throw new FailReply(message != null && message.length() > 0
                    ? message : coreString("core_load_data_fail"));
        }
        Object data = json.opt("data");
        // JSON null data becomes null; data that is absent entirely also yields null from opt.
        if (data == JSONObject.NULL) {
            return null;
        }
        if (data instanceof String) {
            String text = ((String) data).trim();
            // For example, data "  {\"a\":1}" is parsed into a JSONObject, while "abc" is returned
            // as a plain string.
            if (text.startsWith("{") || text.startsWith("[")) {
                return new JSONTokener(text).nextValue();
            }
        }
        return data;
    }

    /** data 当作一个对象；没有 data 时给空对象 */
    JSONObject readObject(String reply) throws JSONException, FailReply {
        Object data = readData(reply);
        if (data == null) {
            // Missing data is treated as an empty object, so callers do not need a null check.
            return new JSONObject();
        }
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        // Data of any other type, for example an array or a number, is reported as malformed and
        // ends up as the data-failure message in parse.
        throw new JSONException("data is not an object");
    }

    /** data 当作一个数组；没有 data 时给空数组 */
    JSONArray readArray(String reply) throws JSONException, FailReply {
        Object data = readData(reply);
        if (data == null) {
            return new JSONArray();
        }
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        throw new JSONException("data is not an array");
    }
}
