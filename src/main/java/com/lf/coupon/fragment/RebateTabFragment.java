/*
 * A rebate screen that shows the cached rebate balance in a header and three order-status tabs,
 * with a toolbar holding a logo, a search hint and a message button. onViewCreated builds the
 * toolbar, wires the apply-rebate entry and registers mAccountBr for login and upload broadcasts;
 * onDestroyView unregisters it. init() fills the balance text on every call, but builds the tab
 * pages only on its first run. When a login_success broadcast arrives, the receiver runs init()
 * and then reloads the tabs with the new user id. Both entry points and the header click refuse
 * with a toast while the user id is null or empty.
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
import android.view.Gravity;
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
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.TabFragment;
import com.my.ui.m.IncomeListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The tab pager, the tab layout and reloadWith come from TabListFragment; this class only supplies
 * the pages, their load parameters and the surrounding views.
 */
public class RebateTabFragment extends TabListFragment implements Toolbar.OnMenuItemClickListener {


    private boolean isFragmentInit = false;
    /**
     * Becomes true once the tab pages have been built, and nothing resets it; after that, init()
     * only refreshes the balance text.
     */
    private boolean isDataInit = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_rebate_tab, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);

        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.main_logo);


        toolbar.inflateMenu(R.menu.base);
        // The icon set here is on the first item of R.menu.base; onMenuItemClick handles only the
        // item whose id is R.id.base.
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);

        //搜索栏
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;

        // Removing the inset after the navigation icon lets the search hint sit directly beside
        // the logo.
        toolbar.setContentInsetStartWithNavigation(0);
        // The search hint fills the remaining toolbar width at a fixed height of 32dp and is
        // centred vertically.
        toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null), lp);
        toolbar.setOnMenuItemClickListener(this);

        getView().findViewById(R.id.layout_rebate_applylayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否登录
                if ((CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() == null)
                        || (CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() <= 0)) {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), ApplyRebateActivity.class);
                getActivity().startActivity(intent);

            }
        });
        //broadcast


        IntentFilter intentFilter = new IntentFilter();
        // Each of these four actions makes mAccountBr cancel the wait dialog, but only
        // login_success goes on to refresh the screen.
        intentFilter.addAction("login_success");
        intentFilter.addAction("login_fail");
        intentFilter.addAction("upload_success");
        intentFilter.addAction("upload_fail");
        // Registered on the activity here; onDestroyView unregisters it.
        getActivity().registerReceiver(mAccountBr, intentFilter);
    }


    public void init() {

        //同步余额页数据
        try {
            // Any failure here, such as a null snapshot or no view yet, is only logged, and the
            // header keeps its old text; a balance of 12.5 is shown as "12.5元".
            IncomeSnapshot income = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
            Log.i("ccc", "income.getFlMoney()  " + income.getFlMoney());
            ((TextView) getView().findViewById(R.id.fragment_rebate_tab_total_header_value)).setText(income.getFlMoney() + "元");
        } catch (Exception e) {
            Log.i("ccc", "Exception  " + e.toString());
        }


        if (!isDataInit) //避免多次加载
        {

            // Pages and load parameters are built in the same order: 待返利 with order_status 2, 已返利
            // with 6, and 已失效 with 4, each page a new RebateDetailFragment.
            List<TabFragment.Page> pages = new ArrayList<TabFragment.Page>();
            pages.add(new TabFragment.Page("待返利", new RebateDetailFragment()));
            pages.add(new TabFragment.Page("已返利", new RebateDetailFragment()));
            pages.add(new TabFragment.Page("已失效", new RebateDetailFragment()));



            //根据不同的状态 传递参数加载数据
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(); // 这里的 date 就是当前时间
            sdf.format(date);

            List<LoadParam> loadParams = new ArrayList<>();
            LoadParam loadParam = new LoadParam();
            loadParam.addParams("order_status", "2");
            // The user id present now; a login gives the tabs the new one (see mAccountBr).
            loadParam.addParams("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
            loadParams.add(loadParam);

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
            // MODE_FIXED gives the three tabs equal widths instead of a scrolling strip.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

            // This is set only after the pager is set up, so a failure above leaves the tabs to be
            // built again on the next init().
            isDataInit = true;


            // The header opens the income list behind the same null-or-empty user id check as the
            // apply entry.
            getView().findViewById(R.id.fragment_rebate_tab_total_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ((CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() == null)
                            || (CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() <= 0)) {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(getActivity(), IncomeListActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Only the message item is handled; returning false when logged out, or for any other
        // item, reports the click as not consumed.
        if (item.getItemId() == R.id.base) {
            if (UserManager.getInstance().isLogin()) {
                // The conversation screen is opened through the IM kit's own intent.
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {

            return false;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is kept, as onViewCreated registers it again when the view is made again.
        if (mAccountBr != null) {
            getContext().unregisterReceiver(mAccountBr);
        }
    }


    /**
     * The tag under which DialogManager is asked to dismiss the login dialog, from either button.
     */
    private String mDialog_RebateLogin = "Dialog_RebateLogin";
    /**
     * The home button only dismisses the dialog; the login button starts a login when none is
     * active and then dismisses the dialog as well.
     */
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String dialog) {
            if (view.getId() == R.id.dialog_account_logout_home)
            {
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_RebateLogin);
            } else if (view.getId() == R.id.dialog_account_logout_login)//登录淘宝
            {
                if (!CouponAccountManager.getInstance(getActivity()).isLogin()) {

                    // This wait dialog stays up until mAccountBr receives one of its four
                    // registered actions and cancels it.
                    WaitDialog.show(getActivity(), getString(R.string.login_progress_wait_login), true);

                    CouponAccountManager.getInstance(getActivity()).loginTaoBao();
                }
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_RebateLogin);
            }
        }
    };

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only reacts while the
     * fragment has a view.
     */
    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The wait dialog is cancelled for every registered action, whether it is a success or
            // a failure.
            WaitDialog.cancel(getActivity());

            if (intent.getAction().equals("login_success")) {
                // init() reads from the view, so without a view the broadcast is ignored apart
                // from cancelling the dialog.
                if (getView() != null) {
                    init();
                    // reloadWith runs after init(), so on a first login the tabs already exist and
                    // they then reload with the new user id.
                    reloadWith("user_id", CouponAccountManager.getInstance(getContext()).getCouponUser().getUser_id());
                }
            }
        }
    };
}
