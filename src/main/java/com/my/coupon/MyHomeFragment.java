/*
 * Builds a home screen on top of the goods list. It reads a configured list of entry ids with
 * column spans, asks EntryManager to load them along with the header grid id, and adds header
 * modules as the loaded-entry broadcast arrives. The config parsing in onActivityCreated must run
 * before the first goToLoad, because that call sends the entry request instead of loading goods.
 * The receiver, registered in onViewCreated and removed in onDestroyView, adds the banner image,
 * grid, rebate title, entry modules and recommend title, then starts the goods load. The toolbar's
 * menu item opens the conversation screen for logged-in users.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.modules.EntranceGridModule;
import com.lf.coupon.modules.EntryModule;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Banner;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyHomeFragment extends GoodsFragment {

    /**
     * Id of the entry set shown as the five-column entrance grid; goToLoad always puts it first in
     * the load request.
     */
    private String mHeaderGridId = "7";
    /**
     * Entry ids in configuration order. This order sets both the load request and the order their
     * modules are added, and the first id is the one whose arrival triggers the entry modules.
     */
    private List<String> entryList = new ArrayList<>();
    /**
     * Span for each entry id, parsed from the number after the dash and applied to that id's
     * EntryModule.
     */
    private HashMap<String, Integer> spanMap = new HashMap<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Menu item 0 of the base menu is the message button handled in onMenuItemClick. The
        // search hint view fills the toolbar width at 32dp high, centered.
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.base);
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(),32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.qq_layout_search_hint, null), lp);
        toolbar.setOnMenuItemClickListener(this);
        // Top padding of 26dp shifts the toolbar content down; side and bottom padding are
        // cleared.
        toolbar.setPadding(0, UnitConvert.DpToPx(getContext(),26), 0, 0);
        // entries are configured as "id-span,id-span,..."
        String[] entrys = Config.getConfig().getString("entrylist", "").split(",");

        // For example "12-2,13-4" gives entryList [12, 13] and spans {12:2, 13:4}. A piece with no
        // dash is skipped, and so is the single empty piece from an empty config.
        for(String s:entrys){
            String[] ss = s.split("-");
            if (ss.length < 2) {
                continue;
            }
            entryList.add(ss[0]);
            spanMap.put(ss[0], Integer.parseInt(ss[1]));
        }
        // isInit is still false here, so this call only requests the entries.
        goToLoad(new LoadParam());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CircleFlowIndicator flowIndicator = (CircleFlowIndicator) getView().findViewById(R.id.fragment_home_header_viewflowindic);
        Banner banner = (Banner) getView().findViewById(R.id.fragment_home_header_banner);
        // The banner and indicator are linked both ways.
        banner.setFlowIndicator(flowIndicator);
        flowIndicator.setViewFlow(banner);
        // Registered here and unregistered in onDestroyView, so the receiver only listens while
        // the view exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_home, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    /**
     * Makes goToLoad switch from the one-time entry request to the parent's goods loading.
     */
    private boolean isInit = false;

    @Override
    public void goToLoad(LoadParam param) {
        // the first call loads the entry data; goods are loaded once the entries arrive
        if(!isInit){
            // With the example config the request is "7,12,13"; with no configured entries it is
            // just the header grid id.
            String loadEntry = mHeaderGridId;
            for(String s: entryList){
                loadEntry = loadEntry + "," + s;
            }
            EntryManager.getInstance(App.mContext).load(loadEntry);
            isInit = true;
        }else{
            // Reached by loadGoods once the entries have arrived, and by any later call.
            super.goToLoad(param);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                // Only a successful load is acted on; the id extra lists which entry ids this
                // broadcast covers.
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                if (status) {
                    String id = intent.getStringExtra("id");
                    // The first image of entry set 6 is drawn into the banner layout at the full
                    // display width.
                    if (entryContains("6", id)) {
                        ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get("6");
                        if (entries.size() > 0) {
                            Utils.refreshImageWithUrl(getView().findViewById(R.id.layout_banner), entries.get(0).getImage(),ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
                        }
                    }
                    // Modules are appended in the order broadcasts arrive; within one broadcast
                    // that covers several ids, the grid and rebate title come before the entry
                    // modules.
                    if (entryContains(mHeaderGridId, id)) {
                        ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get(mHeaderGridId);
                        EntranceGridModule entranceGridModule = new EntranceGridModule(entries);
                        entranceGridModule.setNumColumns(5);
                        addTopModule(entranceGridModule);

                        RebateTitleModule titleModule = new RebateTitleModule(R.layout.qq_layout_home_rebate);
                        addTopModule(titleModule);
                    }
                    // Only the first configured id is checked, so one broadcast covering it adds a
                    // module for every configured entry, then the title, then starts the goods
                    // load.
                    if(entryList.size() > 0 && entryContains(entryList.get(0), id)){
                        for(String s :entryList){
                            EntryModule m = new EntryModule(s);
                            m.setSpan(spanMap.get(s));
                            addTopModule(m);
                        }
                        RecommendTitleModule titleModule = new RecommendTitleModule(R.layout.layout_home_recommend_title);
                        addTopModule(titleModule);
                        loadGoods();
                    }
                }
            }
        }
    };

    private void loadGoods(){
        LoadParam param = new LoadParam();
        // These parameters reach the parent loader because isInit is already true by the time this
        // runs.
        param.addParams("classify_id", "8");
        param.addParams("from_where", getString(R.string.statistics_click_coupon_main));
        goToLoad(param);
    }

    /**
     * Returns whether s is one of the ids in id. For example, s "7" and id "7%2C12" split into [7,
     * 12] and match; a null on either side never matches, nor does an empty piece.
     */
    private boolean entryContains(String s, String id) {
        if (s == null || id == null) {
            return false;
        }
        // the id list may arrive URL-encoded
        String[] ids;
        if (id.contains("%2C")) {
            ids = id.split("%2C");
        } else {
            ids = id.split(",");
        }

        for (String _id : ids) {
            if (_id.length() > 0 && _id.equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // When not logged in, a toast asks the user to log in and the click is reported as
        // unhandled; other items are also unhandled.
        if (item.getItemId() == R.id.base) {
            if (UserManager.getInstance().isLogin()) {
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        getContext().unregisterReceiver(mBroadcastReceiver);
    }
}
