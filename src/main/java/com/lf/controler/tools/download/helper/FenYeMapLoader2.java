/*
 * Paged list loader built on NetLoader. Each parameter set has a PageRecord holding the
 * accumulated list, the next page number, the bottom flag and the restart flag. loadResource and
 * refreshResource adjust that record and hand it to startLoad. onTaskReady then adds the page
 * parameters to the request, and parse appends the parsed page and advances the record. Subclasses
 * supply the request and onParseBean.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 分页加载器：每个 LoadParam（按内容）一个列表。
 * <p>
 * 每次 {@link #loadResource(LoadParam)} 请求下一页：页码参数名 {@link #getPageIndexNameOnWeb()}
 * （第一页是 1），每页个数参数名 {@link #getPageCountNameOnWeb()}（每页 20 个）。
 * 回复的 data 是对象数组，每个交给 {@link #onParseBean(JSONObject)}，返回 null 的丢掉，其余追加到列表。
 * 一页不足 20 个就是到底了（{@link #isReachBottom(LoadParam)}），到底后再 loadResource 不再请求，只再广播一次。
 * {@link #refreshResource(LoadParam)} 从第一页重新开始，第一页到达时替换列表内容。
 * {@link #get(LoadParam)} 返回的是活的列表，调用者可以在上面增删。
 */
public abstract class FenYeMapLoader2<T> extends NetLoader {
    /** 第一页的页码 */
    private static final int FIRST_PAGE = 1;
    /** 每页个数 */
    private static final int PAGE_COUNT = 20;

    /** 分页记录 */
    static class PageRecord<T> extends Record {
        /**
         * The list returned by get; a refresh replaces its contents only when the new first page
         * arrives, so old items stay visible meanwhile.
         */
        final ArrayList<T> list = new ArrayList<>();
        /** 下次请求的页码 */
        int nextPage = FIRST_PAGE;
        /**
         * Set when the last reply had fewer than 20 entries; cleared only by restart.
         */
        boolean bottom;
        /** 重新开始：下一页到达时先清空列表 */
        boolean restart;
    }

    public FenYeMapLoader2(Context context) {
        super(context);
    }

    /** 页码的参数名（服务器的列表接口都用 start_page） */
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    /** 每页个数的参数名（服务器的列表接口都用 size） */
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    /** 解析一个条目，返回 null 则丢掉这个条目 */
    public abstract T onParseBean(JSONObject json);

    @Override
    Record newRecord() {
        return new PageRecord<T>();
    }

    @SuppressWarnings("unchecked")
    private PageRecord<T> pageRecord(LoadParam param) {
        return (PageRecord<T>) getRecord(param);
    }

    /** 这个参数已加载的全部条目（活的列表，没加载过则是空列表） */
    public ArrayList<T> get(LoadParam param) {
        return pageRecord(param).list;
    }

    /** 空参数的条目 */
    public ArrayList<T> get() {
        return get(new LoadParam());
    }

    public boolean isReachBottom(LoadParam param) {
        Record record = findRecord(param);
        // A null record, meaning a parameter not seen yet, reads as not at the bottom.
        return record != null && ((PageRecord<?>) record).bottom;
    }

    /** 加载下一页 */
    @Override
    public void loadResource(LoadParam param) {
        // The copy keys the record and is what is passed on to startLoad and postResult.
        LoadParam key = param.copy();
        PageRecord<T> record = pageRecord(key);
        // A request already running for this parameter absorbs repeat calls, so no page is asked
        // for twice.
        if (record.status == EnumLoadingStatus.Loading) {
            return;
        }
        // Expiry is checked before the bottom flag, so an expired list that had reached the bottom
        // is still reloaded from page 1.
        if (record.loaded && hasRefreshTime() && isExpired(record)) {
            // 结果过期了，从第一页重新开始
            restart(record);
        } else if (record.bottom) {
            // At the bottom no request is made; the result is posted again so listeners still get
            // a callback.
            postResult(key, true, null);
            return;
        }
        startLoad(key, record);
    }

    /** 从第一页重新加载 */
    public void refreshResource(LoadParam param) {
        LoadParam key = param.copy();
        PageRecord<T> record = pageRecord(key);
        // The list is not cleared here; it is replaced only when page 1 arrives, so a failed
        // refresh keeps the old items.
        restart(record);
        startLoad(key, record);
    }

    private void restart(PageRecord<T> record) {
        record.nextPage = FIRST_PAGE;
        record.bottom = false;
        record.restart = true;
    }

    @Override
    void onTaskReady(DownloadCheckTask task, Record record) {
        // Runs for each request with the record's current page number, so after a restart the
        // request carries start_page=1 and size=20.
        task.addParams(getPageIndexNameOnWeb(), String.valueOf(((PageRecord<?>) record).nextPage));
        task.addParams(getPageCountNameOnWeb(), String.valueOf(PAGE_COUNT));
    }

    @Override
    @SuppressWarnings("unchecked")
    public String parse(String previousResult, Object... objects) {
        // The record arrives as the second extra argument of parse.
        PageRecord<T> record = (PageRecord<T>) objects[1];
        JSONArray array;
        try {
            array = readArray(previousResult);
        } catch (FailReply e) {
            return e.getMessage();
        } catch (JSONException e) {
            return coreString("core_load_data_fail");
        }
        ArrayList<T> page = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped and never reach onParseBean.
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            T bean = onParseBean(json);
            if (bean != null) {
                page.add(bean);
            }
        }
        // Clearing only after the new first page has parsed means a failed or unparsable reply
        // leaves the previous list and the restart flag as they were.
        if (record.restart) {
            record.list.clear();
            record.restart = false;
        }
        record.list.addAll(page);
        // Advanced only after a parsed reply, so a failed page is asked for again with the same
        // number.
        record.nextPage++;
        // Uses the raw entry count, not the kept items, so dropped items do not end paging early.
        // For example, 20 entries with 3 dropped adds 17 and keeps going, while 7 entries marks
        // the bottom.
        record.bottom = array.length() < PAGE_COUNT;
        return null;
    }
}
