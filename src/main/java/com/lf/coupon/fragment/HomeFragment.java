/*
 * Shows the home screen as a goods list topped by config-driven modules. onActivityCreated reads
 * the entry ids and spans from config, then the first goToLoad asks EntryManager for the header
 * grid and all those entries in one request. The receiver registered in onViewCreated waits for
 * EntryManager's broadcast: it adds the banner and entrance grid, then one module per entry and a
 * recommend title. Only after the entry modules are added does loadGoods call goToLoad again,
 * which now goes to the parent's goods loading.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.modules.BannerModule;
import com.lf.coupon.modules.EntranceGridModule;
import com.lf.coupon.modules.EntryModule;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.daguan.UploadManager;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends GoodsFragment {
    private String mHeaderGridId = "";
    private List<String> entryList = new ArrayList<>();
    /**
     * Span for each entry id, filled with entryList in onActivityCreated; a repeated id keeps the
     * span of its last item.
     */
    private HashMap<String,Integer> spanMap = new HashMap<>();
    /**
     * False until the first goToLoad has sent the entry request; from then on every goToLoad loads
     * goods through the parent.
     */
    private boolean isInit =false;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only EntryManager's action is handled, and only when the extra "baseloader_status"
            // is true; a failed load adds nothing.
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())){
                boolean status = intent.getBooleanExtra("baseloader_status",false);
                if (status){
                    String id = intent.getStringExtra("id");
                    // A substring test, so a broadcast whose id is the combined request id matches
                    // here and in the entry branch below, and the banner and grid are added before
                    // the entries.
                    if (id.contains(mHeaderGridId)){
                        ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get(mHeaderGridId);
                        EntranceGridModule entranceGridModule = new EntranceGridModule(entries);
                        BannerModule bannerModule = new BannerModule(R.layout.layout_home_banner);
                        addTopModule(bannerModule);
                        addTopModule(entranceGridModule);
                    }
                    // Keyed on the first entry id only; the entries are then added in config
                    // order, each sized by its configured span.
                    if (entryList.size()>0 && id.contains(entryList.get(0))){
                        for (String s : entryList){
                            EntryModule entryModule = new EntryModule(s);
                            // spanMap.get returns an Integer that is unboxed here; every id in
                            // entryList was put into spanMap at the same time.
                            entryModule.setSpan(spanMap.get(s));
                            addTopModule(entryModule);
                        }

                        RecommendTitleModule recommendTitleModule = new RecommendTitleModule(R.layout.layout_home_recommend_title);
                        addTopModule(recommendTitleModule);
                        // Goods are requested last, so they load after the recommend title.
                        loadGoods();
                    }
                }
            }
        };
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHeaderGridId = getString(R.string.entrance_homegrid);
        // "entrylist" holds comma-separated "id-span" items. For example, "a-2,b-4" gives
        // entryList [a, b] and spans a→2, b→4. Items without a '-', such as the single empty item
        // of an absent config, are skipped; the span must be an integer.
        String[] entrys = Config.getConfig().getString("entrylist","").split(",");
        for (String s : entrys){
            String[] ss = s.split("-");
            if (ss.length < 2) {
                continue;
            }
            entryList.add(ss[0]);
            spanMap.put(ss[0],Integer.parseInt(ss[1]));
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        // Registered on the fragment's context and unregistered in onDestroy.
        getContext().registerReceiver(mBroadcastReceiver,intentFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Each time the fragment pauses, UploadManager.uploadShow is called with the application
        // context.
        UploadManager.getInstance(getContext()).uploadShow(getActivity().getApplicationContext());
    }

    @Override
    public void goToLoad(LoadParam param) {
        // first call loads the header grid and entry modules; goods load once they arrive
        if (!isInit){
            // The header grid id comes first, then each entry id after a comma; with grid id g and
            // entries [a, b] the request is "g,a,b".
            String loadEntry = mHeaderGridId;
            for (String s : entryList){
                loadEntry += ","+s;
            }
            EntryManager.getInstance(App.mContext).load(loadEntry);
            isInit = true;
        }else{
            super.goToLoad(param);
        }

    }

    /**
     * Goods request with classify_id "8" and the source string; by the time it runs isInit is
     * true, so goToLoad hands it to the parent.
     */
    private void loadGoods(){
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("classify_id","8");
        loadParam.addParams("from_where",getString(R.string.statistics_click_coupon_main));
        goToLoad(loadParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }
}
