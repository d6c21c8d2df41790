package com.my.coupon;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.lf.coupon.logic.account.CouponAccountManager;
import com.my.ui.BaseMainActivity;

/**
 * 主界面: the home, class, cart and account tabs, switched by the bottom tab bar. All four
 * fragments are added at the start and shown one at a time.
 */
public class MyMainActivity extends BaseMainActivity implements View.OnClickListener {

    private static final int TAB_CART = 2;

    private int[] mTabIds = {R.id.main_tab_home, R.id.main_tab_class, R.id.main_tab_cart, R.id.main_tab_account};
    private Fragment[] mFragments = new Fragment[4];
    private int mCurrent = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab fragments pad their toolbars by the status bar's height, so the content goes
        // under a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.my_activity_main);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // After a restart the fragment manager has brought the tabs back.
            mFragments[i] = fm.findFragmentByTag("tab" + i);
            if (mFragments[i] == null) {
                mFragments[i] = newTab(i);
                ft.add(R.id.main_content, mFragments[i], "tab" + i);
            }
            ft.hide(mFragments[i]);
            findViewById(mTabIds[i]).setOnClickListener(this);
        }
        ft.commit();
        selectTab(0);

        // A uri handed on by the welcome screen is opened.
        String uri = getIntent().getStringExtra("uri");
        if (savedInstanceState == null && !TextUtils.isEmpty(uri)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new MyHomeFragment();
            case 1:
                return new ClassFragment();
            case 2:
                return new CartFragment();
            default:
                return new MyAccountFragment();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabIds.length; i++) {
            if (v.getId() == mTabIds[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * Shows the tab's fragment and hides the one shown before.
     */
    private void selectTab(int index) {
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent >= 0) {
            ft.hide(mFragments[mCurrent]);
        }
        ft.show(mFragments[index]);
        ft.commit();
        for (int i = 0; i < mTabIds.length; i++) {
            findViewById(mTabIds[i]).setSelected(i == index);
        }
        mCurrent = index;

        // The cart page needs the login; a login that happened before this screen sent no
        // login_success to the cart, so it is shown when the tab is opened.
        if (index == TAB_CART && CouponAccountManager.getInstance(this).isLogin()
                && mFragments[index].getView() != null) {
            ((CartFragment) mFragments[index]).init();
        }
    }
}
