/*
 * Builds the home tab strip: a HomeFragment tab first, then one GoodsFragment tab per home
 * category that HomeClassificationLoader returns, each with a LoadParam built from that category's
 * JSON extra. onActivityCreated sets up the toolbar, registers mBroadcastReceiver and starts the
 * loader, and the receiver's success broadcast drives initTab and then setupViewPager. Pages load
 * lazily: each selection posts a delayed goToLoad with the LoadParam at the same index, and
 * setupViewPager triggers the first page itself. onDestroyView clears mLoadParams and pending
 * handler tasks and unregisters the receiver.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.HomeClassificationBean;
import com.lf.coupon.logic.goods.HomeClassificationLoader;
import com.lf.entry.EntryManager;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.UnitConvert;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponTabListFragment extends TabFragment implements ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener {

    /**
     * Index-aligned with the pager: entry i holds the parameters for page i, with an empty
     * LoadParam for the home page at 0.
     */
    List<LoadParam> mLoadParams;
    /**
     * The same instance is passed to loadResource and later to get, so the receiver reads back the
     * list loaded for this request.
     */
    private LoadParam mLoadParam = new LoadParam();
    /**
     * Runs the delayed page loads; onDestroyView drops those still waiting, as the view and the
     * params they use are gone.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(getActivity().getResources().getDrawable(R.drawable.main_logo));
        toolbar.inflateMenu(R.menu.base);
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null), lp);
        toolbar.setOnMenuItemClickListener(this);

        // Registered before loadResource is called so that a completion broadcast sent soon after
        // the request is not missed.
        IntentFilter intentFilter = new IntentFilter(HomeClassificationLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);

        HomeClassificationLoader.getInstance(getContext()).loadResource(mLoadParam);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_home, null);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the loader's action with a true baseloader_status rebuilds the tabs; a failed
            // load leaves the pager unchanged.
            if (HomeClassificationLoader.getInstance(getContext()).getAction().equals(intent.getAction())) {
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    ArrayList<HomeClassificationBean> list = HomeClassificationLoader.getInstance(getContext()).get(mLoadParam);
                    initTab(list);
                }
            }
        }
    };

    /**
     * Pages and LoadParams are added in step so index i of both lists matches; a null list still
     * yields the single home tab.
     */
    private void initTab(ArrayList<HomeClassificationBean> list) {

        //控制加载多个页面
        List<Page> pageList = new ArrayList<>();
        List<LoadParam> loadParams = new ArrayList<>();

        pageList.add(new Page(getString(R.string.fragment_home), new HomeFragment()));
        loadParams.add(new LoadParam());


        if (list != null) {
            for (HomeClassificationBean homeClassificationBean : list) {
                pageList.add(new Page(homeClassificationBean.getName(), new GoodsFragment()));
                LoadParam loadParam = new LoadParam();
                try {
                    // extra is a JSON array of objects; the fields of each object are copied into
                    // one map, and its key and value fields then become one request parameter. For
                    // example, [{key: cid, value: 5}] adds cid=5. The map is shared across
                    // elements, so an element without key or value reuses the one left by an
                    // earlier element.
                    JSONArray jsonArray = new JSONArray(homeClassificationBean.getExtra());
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            map.put(key, jsonObject.getString(key));
                        }
                        loadParam.addParams(map.get("key"), map.get("value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadParams.add(loadParam);
            }
        }
        setupViewPager(pageList, loadParams);
        // Scrollable mode lets any number of category tabs fit in the strip.
        getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        //需要加载数据
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                SimpleFenYeFragment3 fragment = (SimpleFenYeFragment3) getFragment(position);
                fragment.goToLoad(mLoadParams.get(position));
            }
        }, 200);

    }

    public void setupViewPager(List<Page> pageList, List<LoadParam> loadParams) {
        //可以记录,在那个时候需要使用...
        mLoadParams = loadParams;
        setupViewPager(pageList);
        // The initial page is never reached by a page change, so page 0 is loaded by calling
        // onPageSelected directly; with that call's own 200 ms delay, the first goToLoad runs
        // about 500 ms after setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0);
            }
        }, 300);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // This is the same login-gated message action as on the category screen: it returns true
        // only when the IM conversation opens.
        if (item.getItemId() == R.id.base) {
            if (UserManager.getInstance().isLogin()) {
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    /**
     * Nothing is written to outState, so a recreated fragment receives no saved state from this
     * class or from TabFragment's own implementation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不调用父类实现
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mLoadParams stays null until the first successful load builds the tabs.
        if (mLoadParams != null) {
            mLoadParams.clear();
        }
        mHandler.removeCallbacksAndMessages(null);
        // The receiver is kept, as onActivityCreated registers it again when the view is made again.
        if (mBroadcastReceiver != null) {
            getContext().unregisterReceiver(mBroadcastReceiver);
        }
    }
}
