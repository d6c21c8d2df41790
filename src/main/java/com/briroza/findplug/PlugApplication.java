/*
 * Watches the clipboard in the app's main process and turns a copied Taobao share phrase into a
 * coupon lookup shown on TopLeftView. When a Taobao package is in front and the "spf_plug_self"
 * switch is on, the clipboard listener pulls out the text between the first 【 and the last 】 and
 * stores it in mCurResult. It then registers mBroadcastReceiver for both loader actions and starts
 * a coupon search. The receiver handles only broadcasts tagged "plug_self", falls back to a TaoKe
 * search when no coupon is found, and unregisters itself once it has a final result.
 */
package com.briroza.findplug;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.briroza.findplug.bean.GoodsBean;
import com.briroza.findplug.bean.TaoKeBean;
import com.briroza.findplug.tool.CouponPlugService;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.briroza.findplug.tool.SearchCouponLoader;
import com.briroza.findplug.tool.SearchTaoKeLoader;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.goods.SearchHotWordsLoader;
import com.lf.tools.datacollect.DataCollect;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlugApplication extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs in every process of the app, so the listener is added only
        // when the process name equals the package name, the default process; otherwise each extra
        // process would add its own listener and start duplicate searches.
        if (getPackageName().equals(getCurProcessName(this))) {
            registerClipEvents();
        }
    }

    /**
     * Last phrase pulled from the clipboard, null until the first match; the receiver reuses it to
     * rebuild the same query for get() and for the TaoKe fallback.
     */
    private String mCurResult;

    /**
     * Registered in onPrimaryClipChanged for the coupon and TaoKe actions; a broadcast whose
     * "from_where" extra is not "plug_self" is ignored, so results of searches started elsewhere
     * never change the popup.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SearchCouponLoader.getInstance(getApplicationContext()).getAction().equals(intent.getAction())) {
                String fromWhere = intent.getStringExtra("from_where");
                if (fromWhere != null && fromWhere.equals("plug_self")) {
                    // Same three params as the search started in onPrimaryClipChanged, so get() is
                    // asked about that same query.
                    LoadParam couponLp = new LoadParam();
                    couponLp.addParams("word", mCurResult);
                    couponLp.addParams("from_where", "plug_self");
                    couponLp.addParams("search_tkl", "tkl");
                    ArrayList<GoodsBean> couponList = SearchCouponLoader
                            .getInstance(getApplicationContext()).get(couponLp);
                    // Only the first coupon is used; for a cut money of 5 the banner reads
                    // "5元优惠券,点此打开》".
                    if (couponList.size() > 0) {
                        GoodsBean goodsBean = couponList.get(0);
                        TopLeftView.getInstance(getApplicationContext()).refreshView(2, goodsBean.getCut_money() + "元优惠券,点此打开》");
                        TopLeftView.getInstance(getApplicationContext()).setJumpUrl(goodsBean.getPromote_links());
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_self_coupon"), "coupon");

                        // Opening the link is a further opt-in; OPPO devices go through
                        // JumpActivity with the link as the "url" extra, others parse it as an
                        // intent URI pinned to the Taobao package, and any exception (bad URI, no
                        // matching app) is swallowed so the banner still shows.
                        if (PlugSwitchManager.getSwitch(getApplicationContext(), "spf_plug_switch_self")) {
                            try {
                                if (Build.BRAND.equals("OPPO")) {
                                    Intent i = new Intent(getApplicationContext(), JumpActivity.class);
                                    i.putExtra("url", goodsBean.getPromote_links());
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(i);
                                } else {
                                    Intent taobaoIntent = Intent.parseUri(goodsBean.getPromote_links(), Intent.URI_INTENT_SCHEME);
                                    taobaoIntent.setPackage("com.taobao.taobao");
                                    taobaoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(taobaoIntent);
                                }
                            } catch (Exception e) {

                            }
                        }
                        // Unregistered only on a coupon hit; on a miss the receiver must stay
                        // registered to get the TaoKe broadcast below.
                        unregisterReceiver(mBroadcastReceiver);
                    } else {
                        LoadParam taoKeLp = new LoadParam();
                        taoKeLp.addParams("word", mCurResult);
                        taoKeLp.addParams("from_where", "plug_self");
                        taoKeLp.addParams("search_tkl", "tkl");
                        // The TaoKe result arrives as a second broadcast and is handled by the
                        // branch below.
                        SearchTaoKeLoader
                                .getInstance(getApplicationContext()).loadResource(taoKeLp);
                    }
                }
            } else if (SearchTaoKeLoader.getInstance(getApplicationContext()).getAction().equals(intent.getAction())) {
                String fromWhere = intent.getStringExtra("from_where");
                if (fromWhere != null && fromWhere.equals("plug_self")) {
                    LoadParam taoKeLp = new LoadParam();
                    taoKeLp.addParams("word", mCurResult);
                    taoKeLp.addParams("from_where", "plug_self");
                    taoKeLp.addParams("search_tkl", "tkl");
                    ArrayList<TaoKeBean> taokeList = SearchTaoKeLoader
                            .getInstance(getApplicationContext()).get(taoKeLp);
                    if (taokeList.size() > 0) {

                        TaoKeBean taokeBean = taokeList.get(0);
                        // Here the jump target is the item id as text, not a link as in the coupon
                        // branch.
                        TopLeftView.getInstance(getApplicationContext()).setJumpUrl("" + taokeBean.getNum_iid());
                        TopLeftView.getInstance(getApplicationContext()).refreshView(5, taokeBean.getTkRate() + "元返利,点此打开》");
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_self_coupon"), "fanli");
                    } else {
                        // State 1 with no text marks that neither search found anything.
                        TopLeftView.getInstance(getApplicationContext()).refreshView(1);
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_self_coupon"), "null");
                    }
                    // Reached after either TaoKe outcome, so this receiver never outlives one full
                    // search chain.
                    unregisterReceiver(mBroadcastReceiver);
                }
            }
        }
    };

    private void registerClipEvents() {
        final ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // mCurPackageName is maintained by CouponPlugService; any package name containing
                // "com.taobao" counts as Taobao in front.
                if (CouponPlugService.mCurPackageName.contains("com.taobao")
                        && PlugSwitchManager.getSwitch(getApplicationContext(), "spf_plug_self")) {
                    // A clip without text (an image or a URI) is not read.
                    if (manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0
                            && manager.getPrimaryClip().getItemAt(0).getText() != null) {
                        String addedText = manager.getPrimaryClip().getItemAt(0).getText().toString();
                        String encoderSearchContent;
                        //口令中包含服务端下发的标识，或没有下发时包含淘宝字样，才认为是淘口令
                        boolean isTaoBao = false;
                        // A non-empty server list in "tkl_app_mark" (comma separated) replaces the
                        // built-in keywords, and any one match is enough. Without the key the
                        // built-in keywords apply.
                        try {
                            JSONObject json = SearchHotWordsLoader.getInstance(PlugApplication.this).getResult();
                            if (json != null && json.optString("tkl_app_mark") != null && json.optString("tkl_app_mark").length() > 0) {
                                // A mark of "A,B" gives the tokens A and B, and text containing
                                // only B still matches; a leading comma yields an empty first
                                // token, which every text contains.
                                String[] tkl = json.optString("tkl_app_mark").split(",");
                                for (String s : tkl) {
                                    if (addedText.contains(s)) {
                                        isTaoBao = true;
                                    }
                                }
                            } else {
                                if (addedText.contains("淘宝") || addedText.contains("手淘") || addedText.contains("手机淘宝")) {
                                    isTaoBao = true;
                                }
                            }
                            if (addedText == null || !isTaoBao) {
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }
                        // For "xx【Red dress】yy" the start is 2 and the end 12, so substring(3, 12)
                        // gives "Red dress".
                        int normalCodeStartIndex = addedText.indexOf("【");
                        int normalCodeEndIndex = addedText.lastIndexOf("】");
                        // A missing 】, or one before the 【, ends here; with no 【 but a 】 at index
                        // 5 the start is -1 and substring(0, 5) takes the text before it.
                        if (normalCodeEndIndex <= normalCodeStartIndex) {
                            return;
                        }

                        encoderSearchContent = addedText.substring(normalCodeStartIndex + 1, normalCodeEndIndex);
                        mCurResult = encoderSearchContent;
                        LoadParam couponLp = new LoadParam();
                        couponLp.addParams("word", encoderSearchContent);
                        couponLp.addParams("from_where", "plug_self");
                        couponLp.addParams("search_tkl", "tkl");
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(SearchCouponLoader
                                .getInstance(getApplicationContext()).getAction());
                        intentFilter.addAction(SearchTaoKeLoader
                                .getInstance(getApplicationContext()).getAction());
                        // Registered before the search starts so its completion broadcast cannot
                        // be missed.
                        registerReceiver(mBroadcastReceiver, intentFilter);
                        // State 3 shows the search as running until the receiver replaces it.
                        TopLeftView.getInstance(getApplicationContext()).refreshView(3);
                        SearchCouponLoader
                                .getInstance(getApplicationContext()).loadResource(couponLp);

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("tj_self_coupon"), "search");
                    }
                }
            }
        });
    }
}
