/*
 * Builds and runs the account tab. onCreateView inflates the layout, sets up a collapsing header
 * and sends each clickable row to the shared mOnClickListener, which checks login state before
 * opening web pages and the income, rebate, invite and phone-binding screens. Account data comes
 * from the CouponAccountManager singleton and income figures from the IncomeLoader snapshot;
 * refreshView copies both into the header. onActivityCreated registers mAccountBr so that login,
 * logout, invite-binding and income broadcasts re-run refreshView or update the balance, and
 * onDestroyView unregisters it. Dialogs are shown and cancelled through DialogManager by string
 * tag, and a share popup is built once and dims the window while it is open.
 */
package com.my.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.MyAgentActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.activity.ShareRebateActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.lf.view.tools.update.UpdateManager;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseMainActivity;
import com.my.ui.m.IncomeListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is also the toolbar's menu listener, so onMenuItemClick handles the message icon
 * that onCreateView puts on the menu.
 */
public class MyAccountFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    private View mOrder;
    private View mCoupon;
    private View mCartList;
    private RelativeLayout mUpdateLayout;
    private ImageView mLoginImage;
    private RelativeLayout mLoginLayout;
    private RelativeLayout mFeedBackLayout;
    private TextView mNameText;
    private WaitDialog mWaitDialog;
    /**
     * Created in onActivityCreated and used by the update row to check for a new version.
     */
    private UpdateManager mUpdateManager;

    // 分享popwindow
    private PopupWindow mSharePop;


    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Tag under which the logout dialog is shown and later cancelled; both calls must pass the
     * same string.
     */
    private String mDialog_Logout = "Dialog_Logout";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qq_fragment_myaccount, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.base);
        // Replaces the icon of the first menu item; onMenuItemClick reacts to the item whose id is
        // R.id.base.
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);
        toolbar.setOnMenuItemClickListener(this);

        // The top padding moves the toolbar below the status bar, and the same value is subtracted
        // from the collapse range in the offset listener.
        final int statusBarH = UnitConvert.DpToPx(getContext(),  26);
        toolbar.setPadding(0, statusBarH, 0, 0);
        final View article_layout_title = view.findViewById(R.id.article_layout_title);
        final View login_layout = view.findViewById(R.id.fragment_myaccount_login_layout);
        final View tital_layout = view.findViewById(R.id.layout_login_layout);
        final View user_name = view.findViewById(R.id.layout_title_name);
        final View user_rebate = view.findViewById(R.id.layout_title_rebate);
        // Height of the collapsed title bar in pixels; together with statusBarH it is the part of
        // the header that stays on screen when fully collapsed.
        final int titleHeight = UnitConvert.DpToPx(getContext(), 56);

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new  AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                ViewGroup.LayoutParams lp = login_layout.getLayoutParams();
                // totalH is the scroll distance over which the header changes: the full header
                // height minus the bar that remains. With a 400 px header and DpToPx returning 168
                // and 78, totalH is 154.
                float totalH = article_layout_title.getHeight() - titleHeight - statusBarH;
                // verticalOffset is 0 when expanded and grows negative while collapsing, so
                // -verticalOffset / totalH is the collapsed fraction, and the login area shrinks
                // by up to 56 raw pixels. In the example, offset -77 gives a fraction of 0.5 and a
                // height 28 less than the title layout's.
                int height = (int) (tital_layout.getHeight() - 56F *  (-verticalOffset / totalH));
                // Every layout of the app bar calls this listener again, so the params are set only
                // when the height changes; otherwise each layout would request the next one.
                if (lp.height != height) {
                    lp.height = height;
                    login_layout.setLayoutParams(lp);
                }

                // The first half of the collapse fades the name out and the second half fades the
                // rebate line in. In the example, offset -77 is exactly half, so the else branch
                // runs and the name's alpha is 0; offset -116 shows the rebate at alpha (116 - 77)
                // / 77, about 0.51; offset 0 gives the name alpha 1.
                if (-verticalOffset > totalH / 2) {
                    user_rebate.setVisibility(View.VISIBLE);
                    user_name.setVisibility(View.GONE);

                    user_rebate.setAlpha((-verticalOffset - totalH / 2) / (totalH / 2));

                } else {
                    user_rebate.setVisibility(View.GONE);
                    user_name.setVisibility(View.VISIBLE);

                    user_name.setAlpha((totalH / 2 + verticalOffset) / (totalH / 2));
                }
            }
        });
        mCoupon = view.findViewById(R.id.fragment_myaccount_mycoupon_layout);
        mCoupon.setOnClickListener(mOnClickListener);
        mOrder = view.findViewById(R.id.fragment_myaccount_order_layout);
        mOrder.setOnClickListener(mOnClickListener);
        mCartList = view.findViewById(R.id.fragment_myaccount_cartlist_layout);
        mCartList.setOnClickListener(mOnClickListener);
        mUpdateLayout = (RelativeLayout) view.findViewById(R.id.fragment_more_update_layout);
        mUpdateLayout.setOnClickListener(mOnClickListener);
        mFeedBackLayout = (RelativeLayout) view.findViewById(R.id.fragment_more_feedback_layout);
        mFeedBackLayout.setOnClickListener(mOnClickListener);
        mNameText = (TextView) view.findViewById(R.id.fragment_myaccount_taobaoname);
        mLoginImage = (ImageView) view.findViewById(R.id.fragment_myaccount_login_image);
        // Same view id as login_layout above, so the view whose height the header animates is also
        // the login and logout tap target.
        mLoginLayout = (RelativeLayout) view.findViewById(R.id.fragment_myaccount_login_layout);
        mLoginLayout.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_bindphone_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_collect_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_exchange).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.fragment_myaccount_profit_layout).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.income_rebate_buy).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.income_rebate_share).setOnClickListener(mOnClickListener);


        view.findViewById(R.id.fragment_myaccount_invite_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.qq_image_invite_apply).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.fragment_myaccount_bindinvite_layout).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.fragment_myaccount_findcoupon).setOnClickListener(mOnClickListener);




        // When the agent_switch resource is "0", both invite rows are hidden; the
        // qq_image_invite_apply badge is not hidden here, and refreshView still toggles it.
        if (getString(R.string.agent_switch).equals("0")) {
            view.findViewById(R.id.fragment_myaccount_invite_layout).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_myaccount_bindinvite_layout).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before the update row is tapped, because the click branch calls it without a
        // null check.
        mUpdateManager = new UpdateManager(getActivity());

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_fail");
        intentFilter.addAction("upload_success");
        intentFilter.addAction("upload_fail");
        intentFilter.addAction("logout_success");
        intentFilter.addAction("logout_fail");
        intentFilter.addAction("not_login");
        intentFilter.addAction("bind_invitecode_success"); // 绑定邀请码成功
        intentFilter.addAction("com.lf.income.refresh");
        // The loader's own action is registered too, so broadcasts sent under it reach the balance
        // branch of mAccountBr.
        intentFilter.addAction(IncomeLoader.getInstance(getActivity()).getAction());

        // Registered on the activity here and unregistered in onDestroyView. The two calls must
        // stay paired.
        getActivity().registerReceiver(mAccountBr, intentFilter);

        // Needs the view from onCreateView, because refreshView finds its text views through
        // getView().
        refreshView();
    }

    @Override
    public void onResume() {
        // Paired with MobclickAgent.onPause in onPause. refreshView runs on every resume so that
        // account changes made on other screens show when the user returns.
        MobclickAgent.onResume(getActivity());
        refreshView();
        super.onResume();
    }

    /**
     * One listener serves every row. Rows kept in fields are matched by identity, the others by
     * view id, and only the first matching branch runs.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The four store pages open in AliSdkWebViewProxyActivity with a title, a fixed page
            // address and a source tag for analytics; none of them checks login here.
            if (v == mCoupon) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_coupon));
                Intent intent = new Intent(getActivity(), AliSdkWebViewProxyActivity.class);
                intent.putExtra("title", getActivity().getResources().getString(R.string.fragment_myaccount_mycoupon));
                intent.putExtra("url", "https://h5.m.taobao.com/awp/coupon/list.htm");
                intent.putExtra("fromwhere", getString(R.string.statistics_mycoupon));
                getActivity().startActivity(intent);

            } else if (v == mOrder) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_order));
                Intent intent = new Intent(getActivity(), AliSdkWebViewProxyActivity.class);
                intent.putExtra("title", getActivity().getResources().getString(R.string.fragment_myaccount_order));
                intent.putExtra("url", "http://h5.m.taobao.com/mlapp/olist.html");
                intent.putExtra("fromwhere", getString(R.string.statistics_myorder));
                getActivity().startActivity(intent);

            } else if (v == mCartList) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_cartlist));
                Intent intent = new Intent(getActivity(), AliSdkWebViewProxyActivity.class);
                intent.putExtra("title", getActivity().getResources().getString(R.string.fragment_myaccount_cartlist));
                intent.putExtra("url", "https://h5.m.taobao.com/mlapp/cart.html");
                intent.putExtra("fromwhere", getString(R.string.statistics_mycartlist));
                getActivity().startActivity(intent);

            } else if (R.id.fragment_myaccount_collect_layout == v.getId()) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_collect));
                Intent intent = new Intent(getActivity(), AliSdkWebViewProxyActivity.class);
                intent.putExtra("title", getActivity().getResources().getString(R.string.fragment_myaccount_collect));
                intent.putExtra("url", "https://h5.m.taobao.com/fav/index.htm");
                intent.putExtra("fromwhere", getString(R.string.statistics_collect));
                getActivity().startActivity(intent);

            }  else if (v.getId() == App.id("layout_exchange")) {
                // Here a user counts as logged in when the user id is non-null and non-empty,
                // while the rebate, invite and finder branches ask isLogin() instead.
                if (CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id() != null &&
                        CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id().length() > 0) {
                    Intent intent = new Intent(getContext(), CouponExchangeActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }

            } else if (v == mUpdateLayout) {
                // Gives the check the download task held statically by BaseMainActivity.
                mUpdateManager.checkUpdate(BaseMainActivity.getUpdateDownloadTask(), false);
            } else if (v == mFeedBackLayout) {

                // The built-in key is only a default; a value read from Config replaces it, and if
                // reading the config throws, the default stays.
                String key = "QA7aeKZdO6j7VpBD7im7zLgZf5-Br8FQ";
                try {
                    key = Config.getConfig().getString("qq_group_num");
                }catch (Exception e) {

                }

                Intent intent = new Intent();
                // The key goes at the end of an already URL-encoded query and is appended as is,
                // without further encoding.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

                // startActivity throws if no installed app handles this scheme; the exception is
                // swallowed, so the tap then does nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {

                }
            } else if (v == mLoginLayout) {
                // When not logged in, a wait dialog is shown and login starts; mAccountBr cancels
                // that dialog on the next account broadcast, such as login_success or login_fail.
                if (!CouponAccountManager.getInstance(getActivity()).isLogin()) {
                    WaitDialog.show(getActivity(), getString(R.string.fragment_myaccount_wait), true);
                    CouponAccountManager.getInstance(getActivity()).loginTaoBao();
                } else {
                    // When logged in, a confirmation dialog is shown under mDialog_Logout, and
                    // mDialogClickListener handles its two buttons.
                    View xmlLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_logout, null);
                    HashMap<Integer, String> idAndContents = new HashMap<>();
                    idAndContents.put(R.id.dialog_account_logout_quit, getString(R.string.dialog_account_logout));
                    idAndContents.put(R.id.dialog_account_logout_cancel, getString(R.string.dialog_account_logout_cancel));

                    DialogManager.getDialogManager().onShow(getActivity(), xmlLayout, idAndContents, mDialog_Logout, mDialogClickListener);
                }
            } else if (R.id.fragment_myaccount_profit_layout == v.getId()) { //我的收益
                if (CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() != null &&
                        CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() > 0) {
                    // The income list needs a user id; without one, only the login toast appears.
                    Intent intent = new Intent(getActivity(), IncomeListActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.fragment_myaccount_bindphone_layout == v.getId()) { //绑定手机
                // Three outcomes: a bound phone shows the already-bound dialog, a user id without
                // a phone opens the binding screen, and no user id shows the login toast.
                if((CouponAccountManager.getInstance(getActivity()).getCouponUser().getPhone() != null &&
                   CouponAccountManager.getInstance(getActivity()).getCouponUser().getPhone().length() != 0)) {
                    showBindPhoneDialog();
                } else if (CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() != null &&
                        CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() > 0) {
                    Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }

            } else if (R.id.layout_share_app_tofriend_cancel == v.getId()) {
                // Cancel button of the share popup, which showSharePopWindow wires to this
                // listener, so mSharePop has been built whenever this id is clicked.
                mSharePop.dismiss();
            } else if (R.id.fragment_myaccount_bindinvite_layout == v.getId()) {

                if (CouponAccountManager.getInstance(getActivity()).isLogin())  {
                    String friendCode = CouponAccountManager.getInstance(getActivity()).getCouponUser().getFriend_code();
                    // An already bound code only shows a toast with that code; the early return
                    // also skips the analytics event at the end of this branch.
                    if (friendCode != null && friendCode.length() > 0) {
                        Toast.makeText(getActivity(), getString(R.string.activity_bindphone_havebind) + ":" + friendCode, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent i = new Intent(getContext(), BindInviteCodeActivity.class);
                    startActivity(i);

                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }

                // Logged both when the bind screen opens and when the login toast is shown.
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_invite), getString(R.string.statistics_click_invite));

            } else if (R.id.income_rebate_buy == v.getId()) {
                // The rebate, share-rebate and coupon-finder screens each require isLogin();
                // otherwise the same login toast appears.
                if (CouponAccountManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), RebateActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }


            } else if (R.id.income_rebate_share == v.getId()) {
                if (CouponAccountManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), ShareRebateActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }


            } else if (R.id.fragment_myaccount_findcoupon == v.getId()) {

                if (CouponAccountManager.getInstance(getActivity()).isLogin()) {

                    Intent i = new Intent(getActivity(), AutoSearchHistoryActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.fragment_myaccount_invite_layout == v.getId() || R.id.qq_image_invite_apply == v.getId()) {
                // The row and its badge behave the same: users with an invitation code open their
                // agent screen, and others get the apply web page, whose address comes from Config
                // with a built-in default.
                if (CouponAccountManager.getInstance(getActivity()).isLogin())  {

                    String inviteCode = CouponAccountManager.getInstance(getActivity()).getCouponUser().getInvitation_code();
                    if (inviteCode != null && inviteCode.length() >0) {

                        Intent intent = new Intent(getActivity(), MyAgentActivity.class);
                        getActivity().startActivity(intent);
                        // Agent events go through DataCollect with the application context, not
                        // the activity.
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_my_agent"), "agent");

                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "申请代理");
                        String url = Config.getConfig().getString("agent_url", "https://www.coupon-partner.example/activity/partner/index.html");
                        bundle.putString("showUri", url);
                        intent.putExtras(bundle);
                        intent.setClass(getContext(), WebActivity.class);

                        startActivity(intent);

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_apply_agent"), "open_apply");
                    }

                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }

                // Runs on every tap of these two views, whatever branch ran above, so each tap
                // records this click event in addition to any branch-specific one.
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_agent"), "click");
            }
        }

    };

    /**
     * Copies account and income state into the header. It is called from onActivityCreated,
     * onResume and mAccountBr, which is registered only while the view exists, so getView()
     * returns the created layout.
     */
    private void refreshView() {
        if (CouponAccountManager.getInstance(getActivity()).isLogin()) {
            mNameText.setText(CouponAccountManager.getInstance(getActivity()).getCouponUser().getName());

            Glide.with(getContext()).load(CouponAccountManager.getInstance(getActivity()).getCouponUser().getIcon_url())
                    .transform(new CircleImageView.GlideCircleTransform(getContext())).into(mLoginImage);

            // Reads the loader's in-memory snapshot without starting a load; loading is started in
            // mAccountBr after login_success.
            IncomeSnapshot income = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
            TextView balance = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            balance.setText("" + income.getMoney());


            // 判断是否绑定过邀请码，已经绑定了就不显示入口
            String inviteCode = CouponAccountManager.getInstance(getActivity()).getCouponUser().getInvitation_code();
            // The apply badge shows only while the user has no invitation code.
            if (inviteCode != null && inviteCode.length() > 0) {
                getView().findViewById(R.id.qq_image_invite_apply).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.qq_image_invite_apply).setVisibility(View.VISIBLE);
            }

            TextView rebateText = (TextView) getView().findViewById(R.id.fragment_myaccount_rebate);
            // Both rebate labels show the same getFlMoney value, one inside a sentence and one as
            // a bare amount.
            rebateText.setText("已为您节省了" + income.getFlMoney() + "元");

            TextView rebateText2 = (TextView) getView().findViewById(R.id.tv_rebate_value);
            rebateText2.setText( income.getFlMoney() + "元");



        } else {
            // On logout, the header goes back to its logged-out state.
            mNameText.setText(getResources().getString(R.string.fragment_myaccount_taobaoname));
            // Clearing Glide's pending request first stops a late avatar load from overwriting the
            // default head image set next.
            Glide.clear(mLoginImage);
            mLoginImage.setImageResource(R.drawable.qq_image_default_head);
            ((TextView) getView().findViewById(R.id.fragment_myaccount_rebate)).setText(R.string.myaccount_saved_zero);
            ((TextView) getView().findViewById(R.id.tv_rebate_value)).setText(R.string.common_money_zero);
            // Logged-out users always see the apply badge.
            getView().findViewById(R.id.qq_image_invite_apply).setVisibility(View.VISIBLE);

            TextView balance = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            balance.setText("0.0");
        }
    }

    /**
     * Handles both buttons of the logout dialog; each path cancels the dialog by the tag it was
     * shown with. The header is not refreshed here; it changes when mAccountBr receives one of its
     * registered actions or on the next resume.
     */
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String dialogId) {
            if (view.getId() == R.id.dialog_account_logout_quit) {
                CouponAccountManager.getInstance(getActivity()).loginOut(getActivity());
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
            } else if (view.getId() == R.id.dialog_account_logout_cancel) {
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
            }
        }
    };

    /**
     * Splits the registered actions into three groups: income actions update only the balance,
     * bind_invitecode_success re-runs refreshView, and every other registered action (login,
     * upload, logout and not_login results) closes the wait dialog and then refreshes.
     */
    BroadcastReceiver mAccountBr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lf.income.refresh") ||
                intent.getAction().equals(IncomeLoader.getInstance(getActivity()).getAction())) {
                IncomeSnapshot income = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
                TextView balance = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
                balance.setText("" + income.getMoney());
            } else if (intent.getAction().equals("bind_invitecode_success")) {
                refreshView();
            } else {

                if (intent.getAction().equals("login_success")) {
                    // The user id is set before loadResource so that the load is for the account
                    // that has just logged in.
                    IncomeLoader.getInstance(getActivity()).setUserId(CouponAccountManager.getInstance(getActivity()).
                            getCouponUser().getUser_id());
                    IncomeLoader.getInstance(getActivity()).loadResource();
                }

                // Closes the wait dialog opened by the login tap; it runs for failures too, so a
                // failed login also clears it.
                WaitDialog.cancel(getActivity());
                refreshView();
            }
        }
    };

    /**
     * Tag shared by showBindPhoneDialog and mBindPhoneDialogClickListener to show and cancel the
     * same dialog.
     */
    private String TAG_CLIPBOARD_BINDPHONE = "tag_clipboard_bind_phone";

    /**
     * Shows the bound phone number with two buttons: close the dialog, or bind a new number.
     */
    public void showBindPhoneDialog() {
        View xmlLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_has_binded, null);
        TextView phone = (TextView) xmlLayout.findViewById(R.id.text_phone);
        phone.setText(CouponAccountManager.getInstance(getActivity()).getCouponUser().getPhone());
        HashMap<Integer, String> idAndContents = new HashMap<>();
        idAndContents.put(R.id.dialog_clipboard_search_first, getString(R.string.dialog_phone_has_binded_close));
        idAndContents.put(R.id.dialog_clipboard_search_second, getString(R.string.dialog_phone_has_binded_new));

        // The same tag is used to cancel this dialog in mBindPhoneDialogClickListener.
        DialogManager.getDialogManager().onShow(getActivity(), xmlLayout, idAndContents, TAG_CLIPBOARD_BINDPHONE, mBindPhoneDialogClickListener);
    }

    DialogClickListener mBindPhoneDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String dialogId) {
            if (view.getId() == R.id.dialog_clipboard_search_first) {
                DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);

            } else if (view.getId() == R.id.dialog_clipboard_search_second) {
                // The "change" extra marks this start as a phone change, unlike the plain start in
                // mOnClickListener; the dialog is cancelled before the screen opens.
                Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                intent.putExtra("change","change_phone");
                DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);
                getActivity().startActivity(intent);
            }
        }
    };

    // popwindow关闭的监听
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };


    /**
     * Builds the popup once and keeps it in mSharePop; later calls toggle it. A hidden popup is
     * shown at the bottom with the window dimmed to 0.7 alpha, a visible one is dismissed, and
     * mPopWindowDismissListener then restores full alpha.
     */
    private void showSharePopWindow() {
        if (mSharePop == null) {
            WindowManager windowManager = getActivity().getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            // 动态的加载xml文件
            View shareContent = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_app_tofriend, null);
            // The grid offers four share channels and shares one ShareBean, whose link comes from
            // Config and falls back to the string resource.
            ShareGridView shareGrid = (ShareGridView) shareContent.findViewById(App.id("share_grid"));
            List<Object> list = new ArrayList<>();
            list.add(SharePlatform.QQ);
            list.add(SharePlatform.QQ_ZONE);
            list.add(SharePlatform.WEIXIN);
            list.add(SharePlatform.WEIXIN_FRIEND);
            shareGrid.setShareChannel(list);

            ShareBean bean = new ShareBean();
            String url = Config.getConfig().getString("share_app_url", getString(R.string.layout_share_app_tofriend_shareurl));
            bean.setUrl(url);
            bean.setImage(new ShareImage(getActivity(), R.drawable.ic_launcher_share));
            bean.setContent(getString(R.string.layout_share_app_tofriend_content));
            bean.setTitle(getString(R.string.layout_share_app_tofriend_sharetitle));

            shareGrid.setShareBean(bean);

            shareContent.findViewById(R.id.layout_share_app_tofriend_cancel).setOnClickListener(mOnClickListener);


            // 创建一个PopuWidow对象
            mSharePop = new PopupWindow(shareContent, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            // A background together with focus lets the back key and touches outside dismiss the
            // popup, which then runs the dismiss listener.
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);

            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }

        if (mSharePop != null && !mSharePop.isShowing()) { // 设置背景颜色变暗
            WindowManager.LayoutParams windowLp = getActivity().getWindow().getAttributes();
            windowLp.alpha = 0.7f;
            getActivity().getWindow().setAttributes(windowLp);

            View decorView = getActivity().getWindow().getDecorView();
            mSharePop.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }

    }


    /**
     * Undoes the dimming; it runs from the dismiss listener, whatever closed the popup.
     */
    private void recoverSharePopWindow() {
        if (mSharePop != null) {
            WindowManager.LayoutParams windowLp = getActivity().getWindow().getAttributes();
            windowLp.alpha = 1.0f;
            getActivity().getWindow().setAttributes(windowLp);
        }
    }

    /**
     * Shares straight to one platform without the popup. Unlike the popup, it always uses the link
     * from the string resource, not Config, and it records an analytics event after the share
     * call.
     */
    private void shareCoupon(SharePlatform spf) {
        ShareBean bean = new ShareBean();
        bean.setUrl(getString(R.string.layout_share_app_tofriend_shareurl));
        bean.setImage(new ShareImage(getActivity(), R.drawable.ic_launcher_share));
        bean.setContent(getString(R.string.layout_share_app_tofriend_content));
        bean.setTitle(getString(R.string.layout_share_app_tofriend_sharetitle));

        ShareManager.getInstance(getActivity()).directShare(getActivity(), bean, spf, null);
        DataCollect.getInstance(getActivity()).addEvent(getActivity(), getString(R.string.statistics_app));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The message icon checks the UserManager login, which is separate from the coupon
        // account; true is returned only when the conversation screen was started.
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


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    // 系统主动会调用
    public void onPause() {
        // Pairs with the analytics call in onResume.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    public void onDestroyView() {
        // Undoes the registration made in onActivityCreated; both calls use the activity, so the
        // receiver must be removed here or it would outlive the view it updates.
        getActivity().unregisterReceiver(mAccountBr);
        super.onDestroyView();
    }

}
