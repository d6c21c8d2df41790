/*
 * Shows the user's rebate screen: a header with the total income from IncomeLoader's memory
 * snapshot, a button to apply for a rebate, and three tabs of RebateDetailFragment. init fills the
 * header on every call but builds the tabs only once, each tab loading by order_status with the
 * current user id. mAccountBr listens for login and upload broadcasts; a login success rebuilds
 * the header and reloads the tabs with the new user id. mDialogClickListener closes the login
 * dialog and may start a Taobao login whose wait dialog mAccountBr closes.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.TabFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RebateFragment extends TabListFragment implements Toolbar.OnMenuItemClickListener{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from the container.
        return inflater.inflate(R.layout.fragment_rebate_tab,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        // The layout's toolbar is hidden on this screen.
        toolbar.setVisibility(View.GONE);
        getView().findViewById(R.id.layout_rebate_applylayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply needs a logged-in coupon user with a non-empty user id; otherwise only a
                // toast asking to log in is shown.
                if (CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() != null && CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() > 0){
                    Intent intent = new Intent(getActivity(), ApplyRebateActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst),Toast.LENGTH_SHORT).show();
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_fail");
        intentFilter.addAction("upload_success");
        intentFilter.addAction("upload_fail");
        // All four actions reach mAccountBr, but only login_success changes the screen; every one
        // of them closes the wait dialog.
        getActivity().registerReceiver(mAccountBr,intentFilter);


        // Runs after the receiver is registered, so the first header and tabs use whatever user id
        // is known now.
        init();
    }

    private boolean isFragmentInit = false;
    /**
     * Set once the tabs are built, so later init calls only refresh the income header.
     */
    private boolean isDataInit = false;

    public void init(){
        try {
            // Any exception here, for example a null snapshot or view, leaves the header text as
            // it was.
            final IncomeSnapshot incomeSnapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
            TextView total_income_text = (TextView)getView().findViewById(R.id.fragment_rebate_tab_total_header_value);
            total_income_text.setText(incomeSnapshot.getFlMoney()+"元");
        }catch (Exception e){

        }


        // Tabs are built only once. Later calls only refresh the header; a login also gives the
        // tabs' params the new user id (see mAccountBr).
        if (!isDataInit) {
            List<TabFragment.Page> pages = new ArrayList<>();
            pages.add(new TabFragment.Page("待返利", new RebateDetailFragment()));
            pages.add(new TabFragment.Page("已返利", new RebateDetailFragment()));
            // Three tabs, each with its own RebateDetailFragment instance.
            pages.add(new TabFragment.Page("已失效", new RebateDetailFragment()));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date today = new Date();
            sdf.format(today);

            // Params are built in the same order as the pages: order_status 2 for the first, 6 for
            // the second, 4 for the third, each with the current user id.
            List<LoadParam> loadParams = new ArrayList<>();
            LoadParam loadParam1 = new LoadParam();
            loadParam1.addParams("order_status", "2");
            loadParam1.addParams("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
            loadParams.add(loadParam1);

            LoadParam loadParam2 = new LoadParam();
            loadParam2.addParams("order_status", "6");
            loadParam2.addParams("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
            loadParams.add(loadParam2);

            LoadParam loadParam3 = new LoadParam();
            loadParam3.addParams("order_status", "4");
            loadParam3.addParams("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
            loadParams.add(loadParam3);

            setupViewPager(pages, loadParams);
            TabLayout tabLayout = getTabLayout();
            // Fixed mode gives the three tabs equal width with no scrolling.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            isDataInit = true;
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the base item is handled: with a logged-in user it opens the IM conversation and
        // returns true; otherwise it shows a toast and returns false.
        if (item.getItemId() == R.id.base){
            if (UserManager.getInstance().isLogin()){
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
                return true;
            } else{
                Toast.makeText(getContext(),getString(R.string.fragment_myaccount_loginfirst),Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }
    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Closes the wait dialog shown when a login was started from mDialogClickListener.
            WaitDialog.cancel(getActivity());
            if (intent.getAction().equals("login_success")) {
                Log.i("ccc"," getTab   LOGIN_SUCCESS "+getView());
                // With no view there is no header to update, so the broadcast is ignored.
                if (getView() != null){
                    init();
                    // init only refreshes the header here, so the new user id reaches the existing
                    // tabs through reloadWith.
                    reloadWith("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is kept, as onViewCreated registers it again when the view is made again.
        if (mAccountBr != null){
            getContext().unregisterReceiver(mAccountBr);
        }
    }

    /**
     * Tag under which the login dialog is closed through DialogManager.
     */
    private String mDialog_RebateLogin = "Dialog_RebateLogin";
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String item) {
            if (view.getId() == R.id.dialog_account_logout_home) {
                DialogManager.getDialogManager().onCancel(getActivity(),mDialog_RebateLogin);
            } else if (view.getId() == R.id.dialog_account_logout_login) {
                if (!CouponAccountManager.getInstance(getActivity()).isLogin()){
                    WaitDialog.show(getActivity(),getString(R.string.login_progress_wait_login),true);
                    // The Taobao login is started only if no one is logged in; the dialog is
                    // closed either way.
                    CouponAccountManager.getInstance(getActivity()).loginTaoBao();
                }
                DialogManager.getDialogManager().onCancel(getActivity(),mDialog_RebateLogin);
            }
        }
    };
}
