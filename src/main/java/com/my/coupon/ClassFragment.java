/*
 * Builds a goods feed headed by a category list fetched from the server. onActivityCreated sets up
 * the toolbar, creates AllClassifyLoader, registers a receiver for its broadcast and starts the
 * download. When the receiver sees a successful result, it adds a ClassModule with the categories
 * and a recommendation title as top modules. It then asks the GoodsFragment base to load goods.
 * The receiver is removed in onDestroyView, and the loader is released in onDestroy.
 */
package com.my.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.view.tools.UnitConvert;

import org.json.JSONObject;

public class ClassFragment extends GoodsFragment implements View.OnClickListener {

    /**
     * Created in onActivityCreated before the receiver is registered; the receiver reads its
     * action and data, so it must exist before any broadcast is handled.
     */
    public AllClassifyLoader mAllClassifyLoader;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mAllClassifyLoader.getAction())) {
                // The loader reports its outcome in the baseloader_status extra; a false or
                // missing status adds no modules and loads no goods.
                boolean success = intent.getBooleanExtra("baseloader_status", false);
                if (success) {
                    ClassModule classModule = new ClassModule(mAllClassifyLoader.get());
                    // The category module is added first and the title second, and goods are
                    // requested only after both are in place.
                    addTopModule(classModule);

                    RecommendTitleModule recommendTitleModule = new RecommendTitleModule(R.layout.layout_class_recommend_title);
                    addTopModule(recommendTitleModule);

                    loadGoods();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qq_activity_class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before the IntentFilter below reads its action.
        mAllClassifyLoader = new AllClassifyLoader(getContext());

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.base);
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        params.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.qq_layout_search_hint, null), params);

        toolbar.setOnMenuItemClickListener(this);
        toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mAllClassifyLoader.getAction());
        // Registered on the context each time onActivityCreated runs and removed in onDestroyView,
        // so the two calls must stay paired.
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        // Starts the category download; the result comes back only through mBroadcastReceiver.
        init();
    }

    public void init() {
        mAllClassifyLoader.loadResource(new LoadParam());
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // The layout must contain a SwipeRefreshLayout with this id, because the lookup runs
        // against the current view on every call.
        return (SwipeRefreshLayout) getView().findViewById(R.id.simple_fenye_swipe);
    }

    /**
     * 联网加载分类的 json 数据
     */
    class AllClassifyLoader extends FenYeMapLoader2<ClassifyBean> {

        /**
         * The category list is read from a fixed JSON path under LocalConsts.HOST.
         */
        private final String CLASSIFY_URL = LocalConsts.HOST + "/AppConfig/classes.json";

        private AllClassifyLoader(Context context) {
            super(context);
            NetRefreshBean refresh = new NetRefreshBean(NetEnumRefreshTime.Activity);
            setRefreshTime(refresh);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask checkTask = new DownloadCheckTask();
            // Builds a simple download task aimed at the category URL; the loader calls this to
            // get its task.
            checkTask.mIsSimple = true;
            checkTask.mUrl = CLASSIFY_URL;
            return checkTask;
        }

        @Override
        public ClassifyBean onParseBean(JSONObject json) {// 解析分类
            ClassifyBean info = new ClassifyBean();
            try {
                info.parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
            return info;
        }

        @Override
        protected String getPageIndexNameOnWeb() {
            // Names the web parameter for the page index, start_page; the page size parameter is
            // named size below.
            return "start_page";
        }

        @Override
        protected String getPageCountNameOnWeb() {
            return "size";
        }
    }

    /**
     * Requests goods for a fixed classify id, tagged as from_where with the home-recommend collect
     * string; goToLoad in the base class runs the load.
     */
    private void loadGoods() {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("classify_id", "91");
        loadParam.addParams("from_where", getString(R.string.collect_home_recommend));
        goToLoad(loadParam);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; without it the context would keep a
        // receiver for a destroyed view.
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader outlives the view and is released only when the fragment is destroyed, after
        // its receiver was already removed.
        mAllClassifyLoader.release();
    }

    @Override
    public void onClick(View v) {

    }
}
