/*
 * Hosts a sort bar (SearchSortFragment) and the goods list (GoodsFragment) inside a drawer layout
 * whose right drawer holds filters. Sort clicks rewrite the "sort" parameter of the list's current
 * LoadParam and refresh the list. Filter selections arrive as a broadcast that resets every filter
 * parameter, applies the chosen ones and refreshes. A new search load is merged with the list's
 * current parameters. onViewCreated creates both children and registers the receiver, so loads,
 * sort clicks and filter broadcasts all depend on it having run; hideFilter has to be called
 * before it.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseSearchActivity;

import java.util.HashMap;

public class GoodsSortFragment extends Fragment implements SearchSortFragment.SortClickListener, BaseSearchActivity.LoadInterface, GoodsFragment.GoodsListener {
    private GoodsFragment mGoodsFragment;
    private SearchSortFragment mSearchSortFragment;
    /**
     * Maps sort-bar tags to the sort names used when the list is loaded by classify_id. A tag not
     * in the map, such as "popular", yields a null sort there.
     */
    private HashMap<String,String> oldParams;

    /**
     * Read once in onViewCreated, so hideFilter only works when called before the view is created.
     */
    boolean isNeedHideFilter = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_sort,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGoodsFragment = new GoodsFragment();
        mSearchSortFragment = new SearchSortFragment();
        mSearchSortFragment.setSortClickListener(this);
        // Both children go into containers inside this fragment's view, through the activity's
        // fragment manager, in two separate transactions.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_sort,mSearchSortFragment).commit();
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_content,mGoodsFragment).commit();

        // sort names used when the list is loaded by classify_id
        oldParams = new HashMap<>();
        oldParams.put("total_sales_des","sale");
        oldParams.put("tk_total_sales_des","highpricecoupon");
        oldParams.put("price_asc","lowgoodprice");
        oldParams.put("price_des","highgoodprice");

        IntentFilter intentFilter = new IntentFilter();
        // Filter drawer broadcast; registered here and unregistered in onDestroyView, once per
        // view creation.
        intentFilter.addAction("com.briroza.goods_filter_selected");
        getActivity().registerReceiver(mBroadcastReceiver,intentFilter);


        // Locks the drawer closed and removes the filter button from the sort bar.
        if(isNeedHideFilter){
            ((DrawerLayout)getView().findViewById(R.id.draw)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mSearchSortFragment.hideFilter();
        }
    }

    public void hideFilter(){
        isNeedHideFilter = true;
    }
    @Override
    public void goToLoad(LoadParam loadParam) {
        // Valid only after onViewCreated, because mGoodsFragment is null before that.
        // A new word keeps the sort and filter that the bar and the drawer show.
        if (mGoodsFragment.getLoadParam() != null) {
            // Copies the current parameters, overlays the new ones, then writes the merged set
            // back, so new keys win. Old {q=a, sort=sale} with new {q=b} gives {q=b, sort=sale}.
            HashMap<String, String> params = new HashMap<>(mGoodsFragment.getLoadParam().getParams());
            params.putAll(loadParam.getParams());
            loadParam.getParams().putAll(params);
        }
        mGoodsFragment.goToLoad(loadParam);
    }

    @Override
    public void clickSort(String tag) {
        // The "filter" tag opens the right drawer instead of changing the sort. Every other tag
        // needs a list that has already loaded, because its LoadParam is read.
        if(tag.equals("filter")){
            ((DrawerLayout)getView().findViewById(R.id.draw)).openDrawer(Gravity.RIGHT);
            DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_open));
        }else {
            LoadParam loadParam = mGoodsFragment.getLoadParam();
            // A classify_id in either the GET or the POST parameters switches to the mapped sort
            // names.
            if(loadParam.getParams().containsKey("classify_id") ||loadParam.getPostParams().containsKey("classify_id")){
                loadParam.addParams("sort",oldParams.get(tag));
            }else {
                loadParam.addParams("sort", tag);
            }
            // The statistics label differs from the request tag: total_sales_des is logged as
            // "num" and popular as no sort.
            if(tag.equals("total_sales_des")){
                mGoodsFragment.setSort("num");
            }else if(tag.equals("popular")){
                mGoodsFragment.setSort("");
            }else {
                mGoodsFragment.setSort(tag);
            }
            mGoodsFragment.onRefresh();
        }

    }

    /**
     * Closes the drawer, rebuilds the filter parameters from the broadcast extras, records the
     * filter label and reloads the list.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
                @Override
        public void onReceive(Context context, Intent intent) {
            ((DrawerLayout)getView().findViewById(R.id.draw)).closeDrawer(Gravity.RIGHT);
            LoadParam loadParam = mGoodsFragment.getLoadParam();
            String sale = intent.getStringExtra("sale");
            String price_low = intent.getStringExtra("price_low");
            String price_high = intent.getStringExtra("price_high");
            String city = intent.getStringExtra("city");
            String filter = "";

            // Every filter key is reset first, so options the user cleared do not survive from the
            // previous selection.
            loadParam.addParams("need_free_shipment", "false");
            loadParam.addParams("is_tmall", "false");
            loadParam.addParams("need_prepay", "false");
            loadParam.addParams("has_coupon", "false");
            loadParam.addParams("is_overseas", "false");
            loadParam.addParams("start_price","");
            loadParam.addParams("end_price","");
            loadParam.addParams("itemloc","");


            if(sale != null && sale.length() > 0){
                // sale is a comma-terminated list of parameter keys, and each key is set to
                // "true". "is_tmall,has_coupon," splits to is_tmall and has_coupon, because split
                // drops the trailing empty piece. A value without the trailing comma is ignored.
                if(sale.endsWith(",")) {
                    filter = filter + "sale";
                    String[] split = sale.split(",");
                    for (String s : split) {
                        loadParam.addParams(s, "true");
                    }
                }
            }

            // Prices are written even when null, and the "-selprice" label is added when either
            // bound is present.
            loadParam.addParams("start_price",price_low);
            loadParam.addParams("end_price",price_high);
            if(price_low != null||price_high != null){
                filter = filter + "-selprice";
            }
            if(city != null && city.length() > 0){
                loadParam.addParams("itemloc",city);
                filter = filter + "-city";
            }

            mGoodsFragment.setFilter(filter);
            mGoodsFragment.onRefresh();

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver call in onViewCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void currentShowGoods(Object object) {
        // Coupon goods show the sort bar; plain TaoKeBean results hide it; any other object leaves
        // it unchanged.
        if(object instanceof GoodsBean){
            mSearchSortFragment.show();
        }else if(object instanceof TaoKeBean){
            mSearchSortFragment.hide();
        }
    }

}
