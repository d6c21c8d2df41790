/*
 * Reads the clipboard when the app comes back from the background and turns its text into a coupon
 * lookup or an invite-code binding. onStop notes that the app left the foreground and clears any
 * clip not saved in the coupon_clipboard preferences; the next onStart runs checkClipBoard. Marked
 * tokens are resolved either by a keyword search through ClipboardSearchLoader or by loading their
 * link in an off-screen WebView, whose redirects yield a goods id for SearchCouponByIdLoader.
 * Search results arrive as broadcasts at mClipBoardSearchBroadcastReceiver, which opens a result
 * or no-result dialog, while login results for binding go to mAccountBr. Each receiver has a
 * registration flag that onDestroy checks.
 */
package com.lf.activity.view.tools;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.logic.goods.SearchHotWordsLoader;
import com.lf.coupon.logic.goods.SearchRecommendLoader;
import com.lf.coupon.view.FindResultCouponView;
import com.lf.tool.RegularMatchTool;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindCouponBaseActivity extends AppCompatActivity {

    private WebView mWebView;
    /**
     * Shared by the keyword search, the receiver and the dialogs: results are fetched with this
     * same object, and its params persist from one search to the next until they are overwritten
     * or removed.
     */
    public LoadParam mCouponLp = new LoadParam();
    /**
     * Handed to the clipboard search loader each time the search receiver is set up.
     */
    private String ACTION_CLIPBOARD = "action_clipboard";
    /**
     * Created on the first goods-id lookup; until then the search receiver's filter leaves out its
     * action.
     */
    private SearchCouponByIdLoader mSearchCouponByIdLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never added to a layout; it only follows short links so that shouldOverrideUrlLoading
        // can catch a goods id in a redirect.
        mWebView = new WebView(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUserAgentString("Inner");
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    }


    /**
     * Runs from onStart after a return from the background. An empty clip, or text that
     * RegularMatchTool.isNumber or isEnglish accepts, ends the check at once.
     */
    protected void checkClipBoard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null &&
                clipData.getItemCount() > 0 &&
                clipData.getItemAt(0).getText() != null) {

            String clipBoardContent = clipData.getItemAt(0).getText().toString();

            if (RegularMatchTool.isNumber(clipBoardContent) || RegularMatchTool.isEnglish(clipBoardContent)) {
                return;
            }
            // Read as an app string; only the value "1" opens the invite-code path.
            String agent = App.string("agent_switch");

            // The invite-code path requires agent_switch "1", the app name, two '#' and the fixed
            // phrase. The code is the text between the first and last '#', so "x#AB12#y" gives
            // "AB12".
            if (agent.equals("1") && clipBoardContent.contains(App.string("app_name")) && clipBoardContent.indexOf("#") < clipBoardContent.lastIndexOf("#") && clipBoardContent.contains("现金红包")) {
                String inviteCode = clipBoardContent.substring(clipBoardContent.indexOf("#") + 1, clipBoardContent.lastIndexOf("#"));
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("login_success");
                intentFilter.addAction("upload_success");
                intentFilter.addAction("login_fail");
                // The receiver is registered before bindInviteCode, because that call may start a
                // login whose result arrives as a broadcast. A logged-in user needs none, and one
                // still waiting from an earlier copy is not registered again.
                if (!mAccountBrRegistered && !CouponAccountManager.getInstance(this).isLogin()) {
                    registerReceiver(mAccountBr,intentFilter);
                    mAccountBrRegistered = true;
                }
                bindInviteCode(inviteCode);
                return;
            } else if (clipBoardContent.contains("https://www.coupon.example/share.html")) {
                return;
            }

            // Fallback markers, used only when the hot-words result gives no tkl_app_mark list.
            String TBKeyWord1 = getString(R.string.checkclipboard_taokouling);
            String TBKeyWord2 = getString(R.string.checkclipboard_taokouling_1);
            String TBKeyWord3 = getString(R.string.checkclipboard_taokouling_2);
            String TMKeyWord1 = getString(R.string.checkclipboard_taokouling_3);
            String TMKeyWord2 = getString(R.string.checkclipboard_taokouling_4);

            boolean isTBKey = false;
            boolean isTMKey = false;
            // Marker lists from the hot-words result take priority over the string resources; a
            // result lacking tkl_app_mark uses the resources. getString throws when
            // tkl_app_tmallMark is absent, so such a result ends the whole check through the catch.
            try {
                JSONObject result = SearchHotWordsLoader.getInstance(this).getResult();
                if(result != null && result.optString("tkl_app_mark") != null && result.optString("tkl_app_mark").length() > 0){
                    String[] TBKey = result.optString("tkl_app_mark").split(",");
                    // Each comma-separated marker is tested, and a single match is enough to set
                    // the flag.
                    for(String key : TBKey){
                        if(clipBoardContent.contains(key)){
                            isTBKey = true;
                        }
                    }
                    String[] TMKey = result.getString("tkl_app_tmallMark").split(",");
                    for(String key : TMKey){
                        if(clipBoardContent.contains(key)){
                            isTMKey = true;
                        }
                    }
                }else {
                    isTBKey = clipBoardContent.contains(TBKeyWord1) || clipBoardContent.contains(TBKeyWord2) || clipBoardContent.contains(TBKeyWord3);
                    isTMKey = clipBoardContent.contains(TMKeyWord1) || clipBoardContent.contains(TMKeyWord2);
                }
            }catch (Exception e){
                return;
            }
            if (isTBKey || isTMKey) {
                String[] clipBoardContents = clipBoardContent.split("，");
                String needContent = "";
                if (isTBKey) {
                    for (String s : clipBoardContents) {
                        if (s.contains("http://") || s.contains("https://")) {
                            needContent = s;
                        }
                    }
                }
                // A Tmall-only token never looks for a link, so it always goes through the keyword
                // search.
                if (needContent.equals("")) {
                    // 解析淘口令时搜搜优惠券
                    String encoderSearchContent;
                    if (clipBoardContent.contains("【") && clipBoardContent.contains("】")) {//部分淘口令以商品名称为开头
                        // Takes the text between the first 【 and the last 】, so "【Red cup】 x"
                        // searches for "Red cup".
                        encoderSearchContent = clipBoardContent.substring(clipBoardContent.indexOf("【") + 1, clipBoardContent.lastIndexOf("】"));
                    } else {
                        encoderSearchContent = clipBoardContent;
                    }

                    try {
                        // Encoded so the text can be sent as a query value; if encoding fails, the
                        // raw text is sent.
                        encoderSearchContent = URLEncoder.encode(encoderSearchContent, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mCouponLp.addParams("word", encoderSearchContent);
                    mCouponLp.addParams("from_where", getString(R.string.statistics_clipboard_search));
                    mCouponLp.addParams("has_coupon", "false");
                    mCouponLp.addParams("adzone_id", getString(R.string.ali_pid_clipboard));
                    // Marks the search as a token search; the plain-text branch removes this key
                    // from the shared params.
                    mCouponLp.addParams("search_tkl", "tkl");
                    // The receiver is registered before the load starts, so the result broadcast
                    // has a listener when it arrives.
                    initClipBoardSearchBroadcastReceiver();
                    showSearching();
                    ClipboardSearchLoader.getInstance(this).loadResource(mCouponLp);
                } else {
                    showSearching();
                    // 解析短链接淘口令
                    String targetParseUrl = needContent.substring(needContent.indexOf("http"));
                    targetParseUrl = targetParseUrl + " ";
                    targetParseUrl = targetParseUrl.substring(0, targetParseUrl.indexOf(" "));
                    // The page's redirects reach mWebViewClient, which looks for the id query
                    // parameter.
                    mWebView.loadUrl(targetParseUrl);
                }
            } else {
                // Other text is searched only at 16 to 39 characters, with spaces removed. It is
                // not URL-encoded and carries no search_tkl parameter (one left by an earlier
                // token search is removed).
                if (clipBoardContent.length() > 15 && clipBoardContent.length() < 40) {
                    String searchContent = clipBoardContent.replace(" ","");

                    mCouponLp.addParams("word", searchContent);
                    mCouponLp.addParams("from_where", getString(R.string.statistics_clipboard_search));
                    mCouponLp.addParams("has_coupon", "false");
                    mCouponLp.addParams("adzone_id", getString(R.string.ali_pid_clipboard));
                    mCouponLp.getParams().remove("search_tkl");
                    initClipBoardSearchBroadcastReceiver();
                    showSearching();
                    ClipboardSearchLoader.getInstance(this).loadResource(mCouponLp);
                }
            }
        }
    }

    /**
     * Looks up one goods id taken from a redirect URL. The loader must exist before the receiver
     * is set up, otherwise its action would be missing from the filter.
     */
    private void loadGoodsId(String id) {
        if (mSearchCouponByIdLoader == null) {
            mSearchCouponByIdLoader = new SearchCouponByIdLoader(this);
        }
        initClipBoardSearchBroadcastReceiver();
        LoadParam lp = new LoadParam();
        lp.addParams("goods_id", id);
        lp.addParams("has_coupon", "false");
        lp.addParams("from_where", getString(R.string.statistics_clipboard_search));
        lp.addParams("adzone_id", getString(R.string.ali_pid_clipboard));
        mSearchCouponByIdLoader.addParam(lp);
        mSearchCouponByIdLoader.loadResource();
    }

    private void initClipBoardSearchBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        if (mSearchCouponByIdLoader != null) {
            intentFilter.addAction(mSearchCouponByIdLoader.getAction());
        }
        // ACTION_CLIPBOARD is handed to the loader before the filter reads the loader's action.
        ClipboardSearchLoader.getInstance(this).addAction(ACTION_CLIPBOARD);
        intentFilter.addAction(ClipboardSearchLoader.getInstance(this).getAction());
        intentFilter.addAction(SearchRecommendLoader.getInstance(this).getAction());
        // A search still waiting for its result has the receiver registered; the new filter
        // replaces that one.
        if (mClipBoardSearchRegistered) {
            unregisterReceiver(mClipBoardSearchBroadcastReceiver);
        }
        registerReceiver(mClipBoardSearchBroadcastReceiver, intentFilter);
        mClipBoardSearchRegistered = true;
    }

    /**
     * Track registration because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private boolean mClipBoardSearchRegistered;
    private boolean mAccountBrRegistered;

    BroadcastReceiver mClipBoardSearchBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a GoodsBean result opens the goods dialog, with count 1. Any other result shows
            // the no-result dialog for the current clipboard text. The receiver unregisters after
            // either outcome, or at onDestroy when no result came.
            if (mSearchCouponByIdLoader != null && intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                if (mSearchCouponByIdLoader.get() instanceof GoodsBean) {
                    GoodsBean goodsBean = (GoodsBean) mSearchCouponByIdLoader.get();
                    showClipBoardSearchDialog(goodsBean, 1);
                    unregisterReceiver(this);
                    mClipBoardSearchRegistered = false;
                } else {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());
                    unregisterReceiver(this);
                    mClipBoardSearchRegistered = false;
                }
            }
            if (ClipboardSearchLoader.getInstance(FindCouponBaseActivity.this).getAction().equals(intent.getAction())) {
                // Results are fetched with the same mCouponLp that started the load.
                ArrayList<GoodsBean> couponList = ClipboardSearchLoader.getInstance(FindCouponBaseActivity.this).get(mCouponLp);
                // The first bean is shown, with the list size as the count; three results show the
                // first with count 3.
                if (couponList.size() > 0) {
                    GoodsBean goodsBean = couponList.get(0);
                    showClipBoardSearchDialog(goodsBean, couponList.size());
                    unregisterReceiver(this);
                    mClipBoardSearchRegistered = false;
                } else {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());
                    unregisterReceiver(this);
                    mClipBoardSearchRegistered = false;
                }
            }
        }
    };

    /**
     * Because this runs when the app leaves the foreground, the next check on return sees only
     * text copied while the app was away.
     */
    private void clearClipBoard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager != null){
            ClipData clipData = ClipData.newPlainText("label", "");
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public void showSearching() {
        Toast.makeText(this,"正在查找该商品优惠信息...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the result view from the current clipboard text, the result and mCouponLp. It shows
     * the view through DialogManager under a key made from the current time and logs a dialog
     * statistics event.
     */
    public void showClipBoardSearchDialog(Object result, int couponCount) {
        FindResultCouponView resultView = new FindResultCouponView(this);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        resultView.setTKl(clipData.getItemAt(0).getText().toString());
        View resultlayout = resultView.getView(result, couponCount, mCouponLp);
        // Sets the shared background drawable on the view named layout_main.
        resultlayout.findViewById(App.id("layout_main")).setBackgroundDrawable(App.drawable("image_coupon_find_result_bg_2"));
        DialogManager.getDialogManager().onShow(this, resultlayout, null, System.currentTimeMillis() + "", null);
        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_clipboard_search_dialog_show), getString(R.string.statistics_clipboard_search_dialog_getresults));
    }

    /**
     * Same flow as showClipBoardSearchDialog, but it uses the no-result view, built from the
     * current clipboard text, and a no-result statistics label.
     */
    public void showClipBoardSearchNoResultDialog(String tkl) {
        FindResultCouponView resultView = new FindResultCouponView(this);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        resultView.setTKl(clipData.getItemAt(0).getText().toString());
        View resultlayout = resultView.getNoResultView(clipData.getItemAt(0).getText().toString());
        resultlayout.findViewById(App.id("layout_main")).setBackgroundDrawable(App.drawable("image_coupon_find_result_bg_2"));
        DialogManager.getDialogManager().onShow(this, resultlayout, null, System.currentTimeMillis() + "", null);
        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_clipboard_search_dialog_show), getString(R.string.statistics_clipboard_search_dialog_noresult));
    }

    /**
     * True when a running process with this app's process name has foreground importance. In
     * onStop this means that when another activity of the app takes over, nothing is cleared or
     * rechecked.
     */
    private boolean isRunningForeground (){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>runningAppProcessInfoList= am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList){
            if(runningAppProcessInfo.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    &&runningAppProcessInfo.processName.equals(getApplicationInfo().processName)){
                return true;
            }
        }
        return false;
    }
    /**
     * Set in onStop when the app went to the background and cleared by the next onStart, so the
     * clipboard is checked once per return.
     */
    private boolean mIsRunningBackground;

    @Override
    protected void onStart() {
        super.onStart();
        if(mIsRunningBackground){
            checkClipBoard();
            mIsRunningBackground = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!isRunningForeground()){
            // Text the app saved itself in coupon_clipboard is kept; any other clip is cleared.
            if(!checkSelfClipBoard()){
                clearClipBoard();
            }
            mIsRunningBackground = true;
        }
    }

    /**
     * Compares the current clip with the two saved texts. With no text clip, content stays null,
     * and since equals(null) is false the result is false.
     */
    private boolean checkSelfClipBoard(){
        SharedPreferences sp = getSharedPreferences("coupon_clipboard",MODE_PRIVATE);
        String clipBoard = sp.getString("clipboard","");
        String wx_clipboard = sp.getString("clipboard_wx","");

        ClipboardManager clipboardManager =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        String content = null;
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            content = clipData.getItemAt(0).getText().toString();
        }
        if(clipBoard.equals(content) || wx_clipboard.equals(content)){
            return true;
        }
        return false;
    }
    private String inviteCode;
    /**
     * The code is stored for mAccountBr, which needs it after a login started here completes.
     */
    private void bindInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        if(CouponAccountManager.getInstance(this).isLogin()){
            Intent i = new Intent(this,BindInviteCodeActivity.class);
            i.putExtra("invite_code",inviteCode);
            this.startActivity(i);
            DataCollect.getInstance(App.mContext).addEvent(App.mContext,App.string("statistics_bind_invitecode"),"star_bind");
        }else{
            Toast.makeText(this,"登陆后才能绑定邀请码", Toast.LENGTH_SHORT).show();
            CouponAccountManager.getInstance(this).loginTaoBao();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext,App.string("statistics_bind_invitecode"),"login");
        }
        // The bind event is logged on both paths, after the star_bind or login event.
        DataCollect.getInstance(App.mContext).addEvent(App.mContext,App.string("statistics_bind_invitecode"),"bind");
    }

    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            boolean isDoNext = true;
            if (id != null && id.length() > 0) {
                loadGoodsId(id);
                mWebView.stopLoading();
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                isDoNext = false;
            }
            return isDoNext;
        }

    };

    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new user's login_success comes before his nick and avatar are uploaded, so
            // upload_success opens the screen too.
            if(intent.getAction().equals("login_success") || intent.getAction().equals("upload_success")){
                // Ignored unless the account manager reports a login. The receiver stays
                // registered in that case, and also after login_fail, so a later success while
                // this activity lives still opens the screen.
                if(!CouponAccountManager.getInstance(FindCouponBaseActivity.this).isLogin()){
                    return;
                }
                Intent i = new Intent(FindCouponBaseActivity.this, BindInviteCodeActivity.class);
                i.putExtra("invite_code",inviteCode);
                FindCouponBaseActivity.this.startActivity(i);
                unregisterReceiver(this);
                mAccountBrRegistered = false;
            }else if(intent.getAction().equals("login_fail")){
                Toast.makeText(FindCouponBaseActivity.this,"登陆失败",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The off-screen WebView is destroyed with the activity and its field cleared.
        if(mWebView != null){
            mWebView.destroy();
            mWebView = null;
        }
        // Receivers still waiting for a login or a search result go with the activity.
        if (mAccountBrRegistered) {
            unregisterReceiver(mAccountBr);
        }
        if (mClipBoardSearchRegistered) {
            unregisterReceiver(mClipBoardSearchBroadcastReceiver);
        }
    }
}
