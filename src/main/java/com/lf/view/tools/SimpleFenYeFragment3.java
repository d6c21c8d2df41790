/*
 * Shows a paged list in a RecyclerView inside a SwipeRefreshLayout; subclasses supply the
 * FenYeMapLoader2 that fetches pages and a BaseFenYeModule that renders them. A LoadParam must be
 * set first, through goToLoad(LoadParam) or setLoadParam before onActivityCreated, because the
 * adapter is built and loading starts only when mLoadParam is non-null. Loads start from goToLoad,
 * from scrolling to the bottom or from the footer module's listener, and all go through onLoad.
 * Results come back as broadcasts with the loader's action. The receiver checks them against
 * mLoadParam, sets the footer status and refreshes the adapter. Heads and top modules must be
 * added before the adapter is built to appear.
 */
package com.lf.view.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.base.R;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.OperateLoader;
import com.lf.view.tools.RVModule.RVItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @ClassName: SimpleFenYeFragment3
 * @Description:  分页加载的Fragment
 */
public abstract class SimpleFenYeFragment3<T> extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RVLoadModule.OnLoadListener {
    /** 初始化基本参数  **/
    private LoadParam mLoadParam;
    /** 顶部模型  **/
    private ArrayList<RVModule<?>> mTopModules = new ArrayList<>();
    /** 头部模型  **/
    private RVNoDataModule mHeadModule;
    /** 列表数据对应的Module  **/
    private RVModule<T> mRVModule;
    /** 加载模型  **/
    private RVLoadModule mLoadModule;
    /** 主适配器  **/
    private RVBaseAdapter mRvBaseAdapter;

    /**
     * 滚动监听
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 滚动到底部
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && isNeedFenYe()) {
                // Runs only once scrolling has stopped and the list cannot move further down, so a
                // fling to the end asks for the next page once rather than on every scroll event.
                onLoad();
            }
            // 停止滚动
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Runs on every idle state, after any onLoad call above.
                recyclerViewonScrollStateChanged(recyclerView, newState);
            }
        }
    };

    /**
     * Empty hook for subclasses; it receives only SCROLL_STATE_IDLE.
     */
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * 接收统一的数据更新
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast is handled only if its action equals the loader's action.
            if (intent.getAction().equals(getLoader().getAction())) {
                // 进行OperateLoader检查
                if (getOperateLoader() != null) {
                    // The add path runs only when an OperateLoader exists and the broadcast's
                    // main-key extra equals this fragment's value for that key. For example, key
                    // "id" with mLoadParam holding id "5" accepts only broadcasts carrying id "5".
                    String mainKey = getOperateLoader().getMainKey();
                    String value = intent.getStringExtra(mainKey);
                    if (value != null && mLoadParam != null && value.equals(mLoadParam.getParams().get(mainKey))) {
                        // 取得方法
                        String method = intent.getStringExtra("method");
                        if (OperateLoader.PARAM_METHOD_ADD.equals(method)) {
                            // 添加条目
                            addItem(getOperateLoader().getData(intent.getStringExtra(mainKey)));
                            return;
                        }
                    }
                }
                // Without parameters there is no page set to compare against, so the broadcast is
                // ignored.
                if (mLoadParam == null) {
                    return;
                }
                // 检查分页参数是否发生了变化
                HashMap<String, String> map = mLoadParam.getParams();
                // Every non-null parameter must equal the broadcast extra of the same name; a
                // missing extra counts as a mismatch. With params {k:"1"}, a broadcast carrying
                // k="2" or no k is ignored as belonging to another list.
                Iterator<String> it = map.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = map.get(key);
                    if (value != null && !value.equals(intent.getStringExtra(key))) {
                        return;
                    }
                }
                // 停止刷新
                if (getSwipeRefreshLayout() != null) {
                    // Any pull-to-refresh spinner is stopped once a matching result arrives,
                    // whether it succeeded or failed.
                    getSwipeRefreshLayout().setRefreshing(false);
                }
                // 已到底部或数据不足一页，显示结束或空布局
                if (getLoader().isReachBottom(mLoadParam) || getLoader().get(mLoadParam).size() < 8) {
                    // With 0 items the footer shows NO_DATA. With 5 items it shows NO_MORE,
                    // because fewer than 8 items end paging even if the loader is not at the
                    // bottom. With 20 items not at the bottom it shows FAIL or LOADING, depending
                    // on the loader's status.
                    if (getLoader().get(mLoadParam).size() > 0) {
                        setLoadStatus(RVLoadModule.STATUS_NO_MORE);
                    } else {
                        setLoadStatus(RVLoadModule.STATUS_NO_DATA);
                    }
                } else {
                    // 加载失败显示失败布局，否则显示加载中布局
                    if (getLoader().getLoadingStatus(mLoadParam)== NetLoader.EnumLoadingStatus.LoadFail) {
                        setLoadStatus(RVLoadModule.STATUS_FAIL);
                    } else {
                        setLoadStatus(RVLoadModule.STATUS_LOADING);
                    }
                }
                if (mLoadModule != null) {
                    // The footer fills the whole list only when there is neither data nor a head,
                    // so an empty or failed state covers the screen; otherwise it shrinks to its
                    // content.
                    if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() > 0) || mHeadModule != null) {
                        mLoadModule.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        mLoadModule.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
                // Tells the adapter that the loader's list may have grown, so new rows appear.
                mRvBaseAdapter.refreshAdd();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getLoader().getAction());
        // Paired with unregisterReceiver in onDestroy.
        getContext().registerReceiver(mReceiver, intentFilter);
        // 刷新颜色
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.main));
        }
        // 默认是一行
        getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 60));
        // 配置
        getRecyclerView().addOnScrollListener(mOnScrollListener);
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setOnRefreshListener(this);
        }
        // Does nothing if no LoadParam has been set yet; goToLoad(LoadParam) builds the adapter
        // later.
        initAdapter();
        if (isNeedAutoLoad()) {
            // goToLoad reaches onLoad, which also does nothing until a parameter and an adapter
            // exist.
            goToLoad();
        }
    }

    /**
     * 默认为null
     *
     * @return
     */
    protected OperateLoader<T> getOperateLoader() {
        // Returning null turns off the broadcast add path, so every matching broadcast goes to the
        // status update.
        return null;
    }

    /**
     * 设置参数并加载
     *
     * @param loadParam
     * @see #goToLoad()
     * @see #release()
     */
    @CallSuper
    public void goToLoad(LoadParam loadParam) {
        // Rebuilding and loading happen only when setLoadParam reports a change. Passing equal
        // parameters again neither reloads nor rebuilds.
        if (setLoadParam(loadParam)) {
            initAdapter();
            goToLoad();
        }
    }

    /**
     * 进行参数的设置
     *
     * @param loadParam
     */
    public final boolean setLoadParam(LoadParam loadParam) {
        // 比较改变前后参数
        if (mLoadParam != null) {
            // When no parameter is held yet, the new one is always accepted.
            boolean same = true;
            // Only keys in the new parameter are compared (null values too). A key that exists
            // only in the old parameter does not count as a change.
            for (String key : loadParam.getParams().keySet()) {
                String newParam = loadParam.getParams().get(key);
                String oldParam = mLoadParam.getParams().get(key);
                if (!TextUtils.equals(newParam, oldParam)) {
                    same = false;
                    break;
                }
            }
            // 如果未发生变化，不进行刷新
            if (same) {
                // Returning false tells goToLoad(LoadParam) to skip rebuilding; the loader's data
                // for the old parameter is kept.
                return false;
            }
            // 将之前的信息全部删除
            getLoader().release(mLoadParam);
        }
        // A fresh LoadParam receives the entries, so the caller's LoadParam object is never the
        // one held here.
        mLoadParam = new LoadParam();
        mLoadParam.getParams().putAll(loadParam.getParams());
        return true;
    }

    /**
     * 列数
     *
     * @return
     */
    public int getColumnCount() {
        // The default of 1 gives the data module all 60 grid spans, one item per row.
        return 1;
    }

    /**
     * 添加头部默认为一行
     *
     * @param id
     */
    public final void addHead(int id) {
        // Replaces any earlier head and takes effect only at the next initAdapter.
        mHeadModule = new RVNoDataModule(id);
    }

    /**
     * 添加头部默认为一行
     *
     * @param view
     */
    public final void addHead(View view) {
        mHeadModule = new RVNoDataModule(view);
    }

    /**
     * 返回Head；
     */
    public final View getHead() {
        return mHeadModule != null ? mHeadModule.getView() : null;
    }

    /**
     * 添加一个顶部
     *
     * @param module
     */
    public final void addTopModule(RVModule module) {
        // Top modules accumulate and are never cleared; every adapter rebuild includes all of
        // them.
        mTopModules.add(module);
    }

    /**
     * 添加底部加载模型
     *
     * @return
     */
    protected final RVLoadModule getLoadModule() {
        // Created once and reused across adapter rebuilds, so its status and listener carry over.
        if (mLoadModule == null) {
            mLoadModule = initLoadModule();
        }
        return mLoadModule;
    }

    /**
     * 重写这个方法实现更复杂的LoadModule
     */
    protected RVLoadModule initLoadModule() {
        // Override to supply another footer; the result is cached by getLoadModule.
        return new RVLoadModule(getContext(), R.layout.base_layout_load);
    }

    /**
     * 布局
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root must be a SwipeRefreshLayout and must contain a RecyclerView with id
        // simple_fenye_list, because the two getters below cast and look up these views.
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }

    /**
     * 分页类型
     *
     * @return
     */
    protected abstract FenYeMapLoader2<T> getLoader();

    /**
     * @param loadParam
     * @return 生产对应的BaseFenYeModule
     */
    protected abstract BaseFenYeModule getRVModule(LoadParam loadParam);

    /**
     * 获得RecyclerView
     */
    public RecyclerView getRecyclerView() {
        // Looked up on each call, so it is only valid while the fragment's view exists.
        return (RecyclerView) getView().findViewById(R.id.simple_fenye_list);
    }

    /**
     * 获得SwipeRefreshLayout
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) getView();
    }

    /**
     * @param index
     * @return 获得对应的数据
     */
    public final T getItem(int index) {
        // Reads straight from the module's data list, so an index outside 0..getItemCounts()-1
        // throws.
        return mRVModule == null ? null : mRVModule.getDatas().get(index);
    }

    /**
     * 删除数据
     *
     * @param t
     */
    public void deleteItem(T t) {
        // Matching uses equals. The row is found and removed from the adapter while the index
        // still points at t, and only then is the data list shortened.
        int index = mRVModule.getDatas().indexOf(t);
        if (index >= 0) {
            RVItem rvItem = mRVModule.getRVItem(index);
            mRvBaseAdapter.deleteItem(mRVModule, rvItem);
            mRVModule.getDatas().remove(t);
        }
    }

    /**
     * 添加数据到最前面
     *
     * @param t
     */
    public void addItem(T t) {
        // Inserts at index 0 before asking for the row, so getRVItem(0) refers to the new item.
        mRVModule.getDatas().add(0, t);
        RVItem rvItem = mRVModule.getRVItem(0);
        mRvBaseAdapter.addItem(mRVModule, rvItem);
    }

    /**
     * 更新数据
     *
     * @param t
     */
    public void updateItem(T t) {
        // Equal items are found by equals and replaced with the passed instance before the adapter
        // rebinds that row.
        int index = mRVModule.getDatas().indexOf(t);
        if (index >= 0) {
            mRVModule.getDatas().set(index, t);
            RVItem rvItem = mRVModule.getRVItem(index);
            mRvBaseAdapter.updateItem(mRVModule, rvItem);
        }
    }

    /**
     * @param view
     * @return 获得view对应的item对应的数据
     */
    public final T getItem(View view) {
        // Walks up from any nested view to the row that is a direct child of the RecyclerView. The
        // view must lie inside that RecyclerView, or the walk reaches a non-View parent and the
        // cast fails.
        View item = view;
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        // Returns whatever object was stored on the row under base_tag_id, cast unchecked to T.
        return (T) item.getTag(R.id.base_tag_id);
    }

    /**
     * @return 当前个数
     */
    public final int getItemCounts() {
        // Returns 0 before the adapter is built.
        return mRVModule == null ? 0 : mRVModule.getDatas().size();
    }

    /**
     * @return 初始化参数
     */
    public LoadParam getLoadParam() {
        return mLoadParam;
    }

    /**
     * 将参数设置为null
     */
    public void release() {
        // Drops the loader's data for the current parameter and empties the adapter. Because
        // mLoadParam becomes null, the next setLoadParam accepts even identical parameters.
        if (mLoadParam != null) {
            getLoader().release(mLoadParam);
        }
        if (mRvBaseAdapter != null) {
            mRvBaseAdapter.clearData();
        }
        mLoadParam = null;
    }

    /**
     * 准备开始从网络加载，子类强制调用
     */
    @CallSuper
    public void goToLoad() {
        // Subclasses that override must call this, since it is what triggers onLoad.
        onLoad();
    }

    /**
     * 是否自动加载，默认如此；（可以用来配置点击刷新）
     *
     * @return
     */
    public boolean isNeedAutoLoad() {
        // When false, onActivityCreated builds the adapter but waits for an explicit goToLoad.
        return true;
    }

    public boolean isNeedFenYe() {
        // Returning false stops bottom-scroll loading, adds no footer module and makes
        // setLoadStatus do nothing.
        return true;
    }

    /**
     * 为了补偿添加头部布局
     */
    protected RecyclerView.Adapter getWapperAdapter(RVBaseAdapter rvBaseAdapter) {
        // Ignores its argument and returns the field. Overrides can wrap the adapter, for example
        // to add a header.
        return mRvBaseAdapter;
    }

    @Override
    public final void onRefresh() {
        // Clears the rows and shows LOADING before the loader refreshes. The new data arrives
        // through the broadcast receiver, which also stops the spinner.
        if (mLoadParam != null && mRvBaseAdapter != null) {
            mRvBaseAdapter.clearData();
            setLoadStatus(RVLoadModule.STATUS_LOADING);
            getLoader().refreshResource(mLoadParam);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, so the receiver keeps getting results while the fragment is
        // stopped but not destroyed.
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public final void onLoad() {
        if (mLoadParam != null && mRvBaseAdapter != null) {
            // No new request is made while one is running or once the loader reports the bottom.
            if (getLoader().getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.Loading ||
                    getLoader().isReachBottom(mLoadParam)) {
                // 加载完成的提示
                if (getLoader().isReachBottom(mLoadParam) ||
                        getLoader().get(mLoadParam).size() < 8) {
                    if (getLoader().get(mLoadParam).size() > 0) {
                        setLoadStatus(RVLoadModule.STATUS_NO_MORE);
                    } else {
                        setLoadStatus(RVLoadModule.STATUS_NO_DATA);
                    }
                }
            } else {
                setLoadStatus(RVLoadModule.STATUS_LOADING);
                // LOADING is shown before the request so the footer reflects it at once; the
                // result comes back by broadcast.
                getLoader().loadResource(mLoadParam);
            }
        }
    }

    /**
     * 设置加载状态
     *
     * @param status
     */
    private void setLoadStatus(int status) {
        if (isNeedFenYe()) {
            // mLoadModule exists only after initAdapter with paging enabled, so status changes are
            // skipped when paging is off.
            mLoadModule.setStatus(status);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Runs only with a parameter. Each call builds a new module list and adapter, replacing
        // the RecyclerView's adapter.
        if (mLoadParam != null) {
            // 配置
            ArrayList<RVModule<?>> modules = new ArrayList<>();
            if (mHeadModule != null) {
                // Ranks are head 0, data 10 and footer 1000; top modules keep whatever rank they
                // were given.
                mHeadModule.setRank(0);
                modules.add(mHeadModule);
            }
            for (RVModule<?> module : mTopModules) {
                modules.add(module);
            }
            // 添加数据
            mRVModule = getRVModule(mLoadParam);
            mRVModule.setRank(10);
            // Integer division of the 60-span grid: 3 columns gives each item 20 spans, 7 columns
            // gives 8 spans with 4 left over per row, and 0 columns throws.
            mRVModule.setSpan(60 / getColumnCount());
            modules.add(mRVModule);
            // 添加加载模型
            if (isNeedFenYe()) {
                mLoadModule = getLoadModule();
                mLoadModule.setRank(1000);
                modules.add(mLoadModule);
                mLoadModule.setOnLoadListener(this);
                // Same sizing rule as in the receiver, applied once when the adapter is built.
                if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() != 0) || mHeadModule != null) {
                    mLoadModule.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    mLoadModule.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
            // 主适配器
            mRvBaseAdapter = new RVBaseAdapter(modules);
            // 添加
            getRecyclerView().setAdapter(getWapperAdapter(mRvBaseAdapter));
        }
    }

    /**
     * 获得对应的RVModule
     */
    public abstract class BaseFenYeModule extends RVModule<T> {
        /**
         * Parameter this module reads data for; it can differ from the fragment's mLoadParam after
         * a parameter change.
         */
        protected LoadParam mLoadParam;

        public BaseFenYeModule(LoadParam loadParam) {
            mLoadParam = loadParam;
        }

        @Override
        public ArrayList<T> getDatas() {
            // Asks the loader for the list on every call instead of holding its own, so the rows
            // follow whatever the loader currently has for this parameter.
            return getLoader().get(mLoadParam);
        }
    }
}
