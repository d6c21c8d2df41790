/*
 * Shows one paged list in a RecyclerView, fed by two loaders in turn: the first loader pages until
 * it reaches bottom or holds fewer than 8 items, then the second loader is asked for pages. A
 * LoadParam, set through setLoadParam or goToLoad(LoadParam), keys both loaders. initAdapter
 * builds one adapter from the head, the top modules, the combined data module and an optional
 * load-more footer. onLoad starts loads from the scroll listener, the footer or a swipe refresh,
 * and results come back as broadcasts whose extras must match the current parameter. Nothing loads
 * until a parameter is set, and the receiver is registered from onActivityCreated to
 * onDestroyView.
 */
package com.lf.coupon.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.OperateLoader;
import com.lf.coupon.R;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class TwoLoaderFenYeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RVLoadModule.OnLoadListener {
    /**
     * The default ignores its argument and returns the stored base adapter, which initAdapter
     * assigns just before calling this; overriding lets a subclass give the RecyclerView a
     * wrapping adapter.
     */
    protected RecyclerView.Adapter getWapperAdapter(RVBaseAdapter adapter) {
        return mRvBaseAdapter;
    }

    private RVNoDataModule mHeadModule;
    /**
     * Top modules sit after the head and before the data module; their ranks are not set here.
     */
    private ArrayList<RVModule<?>> mTopModules = new ArrayList<>();
    /**
     * Load-more footer, created lazily by getLoadModule and added to the adapter only when
     * isNeedFenYe is true.
     */
    private RVLoadModule mLoadModule;
    /**
     * Data module for the current parameter, replaced on each initAdapter call.
     */
    private RVModule mRVModule;
    protected abstract FenYeMapLoader2 getLoader();
    protected abstract FenYeMapLoader2 getLoader2();
    private RVBaseAdapter mRvBaseAdapter;

    /**
     * Calls onLoad when scrolling settles at the bottom edge, so paging goes on without a tap.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //如果滑到底部自动加载
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                    && isNeedFenYe()) {
                onLoad();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Passes every scroll delta to the overridable hook.
            recyclerViewonScrolled(recyclerView, dx, dy);
        }
    };

    protected OperateLoader getOperateLoader() {
        return null;
    }

    /**
     * Rebuilds the adapter and starts loading only when the parameter really changed; passing
     * equal parameters again does nothing.
     */
    public void goToLoad(LoadParam param) {
        if (setLoadParam(param)) {
            initAdapter();
            goToLoad();

        }
    }

    /**
     * Returns false when every key of the new parameter maps to an equal value in the current one,
     * so keys found only in the current parameter are never compared; with no current parameter it
     * always accepts. On a change, only the first loader's data for the old parameter is released.
     * Example: current {type=1, page=a} and new {type=1} gives false; new {type=2} releases the
     * old data and gives true.
     */
    public final boolean setLoadParam(LoadParam param) {
        if (mLoadParam != null) {
            boolean flag = true;
            Iterator<String> it = param.getParams().keySet().iterator();
            String key;
            String anotherValue;
            String value;
            while (it.hasNext()) {
                key = it.next();
                anotherValue = param.getParams().get(key);
                value = mLoadParam.getParams().get(key);
                if (!anotherValue.equals(value)) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                return false;
            } else {
                getLoader().release(mLoadParam);
            }
        }
        // A fresh map copy is stored, so later edits to the caller's object leave the current
        // parameter unchanged.
        mLoadParam = new LoadParam();
        mLoadParam.getParams().putAll(param.getParams());
        return true;
    }

    private LoadParam mLoadParam;
    /**
     * Handles completion broadcasts from both loaders; each branch first checks that the intent
     * belongs to the current parameter.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key;
            String anotherValue;
            String value;
            boolean flag;
            Iterator<String> it;
            // Branch for the first loader's action.
            if (intent.getAction().equals(getLoader().getAction())) {
                if (mLoadParam == null) return;
                //判断是不是自己的参数
                //去掉非自己的参数
                flag = true;
                //判断是不是自己的返回
                it = mLoadParam.getParams().keySet().iterator();

                // Each non-null value of the current parameter must equal the intent's string
                // extra under the same key; a missing extra counts as a mismatch, and extra keys
                // in the intent are ignored. Example: params {cat=3} match extras {cat=3, page=2}
                // but not {cat=4}.
                while (it.hasNext()) {
                    key = it.next();
                    anotherValue = mLoadParam.getParams().get(key);
                    value = intent.getStringExtra(key);
                    if (anotherValue == null) continue;
                    if (!anotherValue.equals(value)) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    // When a swipe layout exists, only its spinner is stopped and the footer
                    // status stays as it is; without one, the footer shows failure or loading from
                    // the first loader's state.
                    if (getSwipeRefreshLayout() != null)
                        getSwipeRefreshLayout().setRefreshing(false);
                    else if (getLoader().getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.LoadFail)
                        setLoadStatus(RVLoadModule.STATUS_FAIL);
                    else
                        setLoadStatus(RVLoadModule.STATUS_LOADING);
                    // The footer fills the whole list when nothing else is shown, and shrinks to
                    // its content once data or a head exists.
                    if (mLoadModule != null) {
                        if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() > 0) || mHeadModule != null)
                            mLoadModule.setHeight(RecyclerView.LayoutParams.WRAP_CONTENT);
                        else
                            mLoadModule.setHeight(RecyclerView.LayoutParams.MATCH_PARENT);
                    }
                    // Once the first loader is exhausted or short, the second loader starts at
                    // once, so its page follows without another scroll.
                    if (getLoader().isReachBottom(mLoadParam) || getLoader().get(mLoadParam).size() < 8)
                        getLoader2().loadResource(mLoadParam);
                    // Runs for every matching broadcast in this branch, after status and footer
                    // height are set.
                    mRvBaseAdapter.refreshAdd();
                }
            } else if (intent.getAction().equals(getLoader2().getAction())) {
                // Branch for the second loader's action; the matching rules are the same as above.
                if (mLoadParam == null) return;
                //判断是不是自己的参数
                //去掉非自己的参数
                flag = true;
                //判断是不是自己的返回
                it = mLoadParam.getParams().keySet().iterator();

                while (it.hasNext()) {
                    key = it.next();
                    anotherValue = mLoadParam.getParams().get(key);
                    value = intent.getStringExtra(key);
                    if (anotherValue == null) continue;
                    if (!anotherValue.equals(value)) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {

                    if (getSwipeRefreshLayout() != null)
                        getSwipeRefreshLayout().setRefreshing(false);
                    // The end state depends on both loaders' items. Status 1 means no more and
                    // some items exist; status 3 means neither loader returned anything.
                    if (getLoader().isReachBottom(mLoadParam) || getLoader().get(mLoadParam).size() < 8) {
                        // Example: first loader at bottom with 5 items and second with 0 gives 5 >
                        // 0, so no more; both empty gives no data.
                        if (getLoader().get(mLoadParam).size() + getLoader2().get(mLoadParam).size() > 0)
                            setLoadStatus(RVLoadModule.STATUS_NO_MORE);//没有更多
                        else
                            setLoadStatus(RVLoadModule.STATUS_NO_DATA);//没有
                    } else {

                        // The first loader still has pages, so the footer follows that loader's
                        // state.
                        if (getLoader().getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.LoadFail)
                            setLoadStatus(RVLoadModule.STATUS_FAIL);
                        else
                            setLoadStatus(RVLoadModule.STATUS_LOADING);
                    }
                    if (mLoadModule != null) {
                        if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() > 0) || mHeadModule != null)
                            mLoadModule.setHeight(RecyclerView.LayoutParams.WRAP_CONTENT);
                        else
                            mLoadModule.setHeight(RecyclerView.LayoutParams.MATCH_PARENT);
                    }
                    mRvBaseAdapter.refreshAdd();
                }
            }
        }
    };

    /**
     * Items per row. The grid has 60 spans, so each item gets 60 / count spans, for example 3
     * columns give 20. Integer division leaves a row partly empty when count does not divide 60: 7
     * columns give 8 spans each, using 56 of 60.
     */
    public int getColumnCount() {
        return 1;
    }

    //======外部调用
    public final void addHead(int layoutId) {
        // Replaces any previous head; it takes effect at the next initAdapter and also makes the
        // footer wrap its content.
        mHeadModule = new RVNoDataModule(layoutId);
    }

    public final void addHead(View view) {
        mHeadModule = new RVNoDataModule(view);
    }

    public final View getHead() {
        return mHeadModule != null ? mHeadModule.getView() : null;
    }

    /**
     * A module added here shows only after the next initAdapter call.
     */
    public final void addTopModule(RVModule module) {
        mTopModules.add(module);
    }

    /**
     * Created once and reused across adapter rebuilds, so its listener and status carry over when
     * the parameter changes.
     */
    protected RVLoadModule getLoadModule() {
        if (mLoadModule == null)
            mLoadModule = new RVLoadModule(getContext(), R.layout.base_layout_load);
        return mLoadModule;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getLoader().getAction());
        intentFilter.addAction(getLoader2().getAction());
        // Registered here and unregistered in onDestroyView, so both loader actions are received
        // while the view lives.
        getContext().registerReceiver(mReceiver, intentFilter);

        // 60 spans let the data module's span of 60 / getColumnCount() fill a row exactly for 1,
        // 2, 3, 4, 5 or 6 columns.
        getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 60));
        getRecyclerView().addOnScrollListener(mOnScrollListener);
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main));
            swipeRefreshLayout.setOnRefreshListener(TwoLoaderFenYeFragment.this);
        }
        // Both calls return early when no parameter is set yet; goToLoad(LoadParam) does this work
        // later.
        initAdapter();
        if (isNeedAutoLoad())
            goToLoad();
    }

    /**
     * A subclass overriding this must call through, so that onLoad still runs.
     */
    @CallSuper
    public void goToLoad() {
        onLoad();
    }

    public boolean isNeedAutoLoad() {
        return true;
    }

    public boolean isNeedFenYe() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; getRecyclerView needs this layout's list id, and
        // getSwipeRefreshLayout needs its root.
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }

    /**
     * Called on each adapter rebuild with the current parameter.
     */
    protected abstract BaseFenYeModule getRVModule(LoadParam loadParam);

    /**
     * Presents the first loader's items, followed by the second's, as one list.
     */
    public abstract class BaseFenYeModule extends RVModule {
        protected LoadParam mLoadParam;

        public BaseFenYeModule(LoadParam loadParam) {
            mLoadParam = loadParam;
        }

        @Override
        public ArrayList getDatas() {
            // A new list is built on every call, so getItem and getItemCounts each copy both
            // loaders' data.
            ArrayList datas = new ArrayList<>();
            datas.addAll(getLoader().get(mLoadParam));
            datas.addAll(getLoader2().get(mLoadParam));
            return datas;
        }
    }

    public RecyclerView getRecyclerView() {
        // Needs the view to exist; getView() returns null before onCreateView and after
        // onDestroyView.
        return ((RecyclerView) getView().findViewById(R.id.simple_fenye_list));
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Casts the root view, so a subclass whose layout root is not a SwipeRefreshLayout must
        // override this; a null return makes the receiver set the footer status instead.
        return ((SwipeRefreshLayout) getView());
    }

    public final Object getItem(int position) {
        // The position indexes the combined list, with the first loader's items first.
        return mRVModule == null ? null : mRVModule.getDatas().get(position);
    }

    public final int getItemCounts() {
        return mRVModule == null ? 0 : mRVModule.getDatas().size();
    }

    protected LoadParam getLoadParam() {
        return mLoadParam;
    }

    /**
     * Only the first loader's data is released; afterwards onLoad, onRefresh and the receiver do
     * nothing until a new parameter is set.
     */
    public void release() {
        if (mLoadParam != null)
            getLoader().release(mLoadParam);
        if (mRvBaseAdapter != null)
            mRvBaseAdapter.clearData();
        mLoadParam = null;
    }

    /**
     * Clears the shown items and restarts only the first loader; the receiver or onLoad brings in
     * the second again once the first is short or at bottom.
     */
    @Override
    public final void onRefresh() {
        if (mLoadParam != null && mRvBaseAdapter != null) {
            mRvBaseAdapter.clearData();
            this.setLoadStatus(RVLoadModule.STATUS_LOADING);
            getLoader().refreshResource(mLoadParam);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; the two must stay balanced, or
        // unregisterReceiver throws.
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * 如果有滑动需要处理实现
     */
    public void recyclerViewonScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Starts at most one page per call: the first loader's while it is idle and has pages, else
     * the second's; when both are exhausted or short, the footer shows no more or no data.
     */
    @Override
    public final void onLoad() {
        if (mLoadParam == null || mRvBaseAdapter == null)
            return;
        // When the first loader is busy or at bottom, control falls through to the checks for the
        // second loader.
        if (getLoader().getLoadingStatus(mLoadParam) != NetLoader.EnumLoadingStatus.Loading) {
            if (!getLoader().isReachBottom(mLoadParam)) {
                this.setLoadStatus(RVLoadModule.STATUS_LOADING);
                getLoader().loadResource(mLoadParam);
                return;
            }
        }
        // Example: the first loader at bottom with 20 items passes; not at bottom with 6 items
        // also passes, since 6 < 8.
        if (getLoader().isReachBottom(mLoadParam) || getLoader().get(mLoadParam).size() < 8) {
            // 第一个加载完毕 加载第二个
            if (getLoader2().getLoadingStatus(mLoadParam) != NetLoader.EnumLoadingStatus.Loading) {
                if (!getLoader2().isReachBottom(mLoadParam)) {
                    this.setLoadStatus(RVLoadModule.STATUS_LOADING);
                    getLoader2().loadResource(mLoadParam);
                    return;
                }
            }
            // Reached when the second loader is busy or at bottom; the footer reaches its end
            // state only if this loader is also exhausted or short.
            if (getLoader2().isReachBottom(mLoadParam) || getLoader2().get(mLoadParam).size() < 8) {
                //两个都到底了
                if (getLoader().get(mLoadParam).size() + getLoader2().get(mLoadParam).size() > 0)
                    setLoadStatus(RVLoadModule.STATUS_NO_MORE);//没有更多
                else
                    setLoadStatus(RVLoadModule.STATUS_NO_DATA);//没有
            }
        }
    }

    private void setLoadStatus(int status) {//0：点击加载 1：加载完毕，2：加载失败，点击重新加载
        // Without paging the footer is never added, so status changes are skipped.
        if (isNeedFenYe()) {
            mLoadModule.setStatus(status);
        }
    }


    /**
     * Does nothing without a parameter. Ranks order the modules: head 0, data 10, footer 1000.
     */
    private void initAdapter() {
        if (mLoadParam == null)
            return;
        ArrayList<RVModule<?>> modules = new ArrayList<>();
        if (mHeadModule != null) {
            mHeadModule.setRank(0);
            modules.add(mHeadModule);
        }
        modules.addAll(mTopModules);
        mRVModule = getRVModule(mLoadParam);
        mRVModule.setRank(10);
        // Example: getColumnCount of 2 gives a span of 30, so two items fit in one row.
        mRVModule.setSpan(60 / getColumnCount());
        modules.add(mRVModule);
        if (isNeedFenYe()) {
            mLoadModule = getLoadModule();
            mLoadModule.setRank(1000);
            modules.add(mLoadModule);
            // Footer taps call back into onLoad.
            mLoadModule.setOnLoadListener(this);
            if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() != 0) || mHeadModule != null)
                mLoadModule.setHeight(RecyclerView.LayoutParams.WRAP_CONTENT);
            else
                mLoadModule.setHeight(RecyclerView.LayoutParams.MATCH_PARENT);
        }
        // A new adapter is built each time, and the old one is dropped along with its items.
        mRvBaseAdapter = new RVBaseAdapter(modules);
        getRecyclerView().setAdapter(getWapperAdapter(mRvBaseAdapter));
    }
}
