/*
 * Hosts four bottom tabs whose fragments are created on first use and afterwards only shown or
 * hidden. onCreate wires the tab clicks, recovers any fragments the manager restored under tags
 * "tab0" to "tab3", hides them and selects the home tab. selectTab hides the current fragment,
 * adds or shows the target, commits immediately and marks the matching tab button. A "uri" extra
 * is opened as a VIEW intent only on a fresh start.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.lf.coupon.R;
import com.lf.coupon.fragment.ClassificationFragment;
import com.lf.coupon.fragment.CouponTabListFragment;
import com.lf.coupon.fragment.RebateTabFragment;
import com.my.coupon.MyAccountFragment;
import com.my.ui.BaseMainActivity;

/**
 * code_name 为 "baicai" 时欢迎页之后的主页面：底部四个标签，
 * 首页（CouponTabListFragment）、分类（ClassificationFragment）、返利（RebateTabFragment）、我的（MyAccountFragment）。
 * 每个标签的 fragment 第一次选中时才创建，之后切换只是显示和隐藏。
 */
public class NewMainActivity extends BaseMainActivity implements View.OnClickListener {

    private static final int TAB_HOME = 0;
    private static final int TAB_CLASS = 1;
    private static final int TAB_REBATE = 2;
    private static final int TAB_ACCOUNT = 3;

    private final int[] mTabIds = {R.id.new_main_tab_home, R.id.new_main_tab_class,
            R.id.new_main_tab_rebate, R.id.new_main_tab_account};
    private final Fragment[] mFragments = new Fragment[4];
    /**
     * -1 means no tab is selected yet, so the first selectTab hides nothing and never hits its
     * early return.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        // 页面重建时 fragment manager 已经把建过的标签页放回来了，先都隐藏
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mTabIds.length; i++) {
            findViewById(mTabIds[i]).setOnClickListener(this);
            // The "tab"+i tag is the one selectTab uses when adding, so a restored fragment goes
            // back into its slot instead of a second copy being added.
            mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        // Committed now so the hides are done before selectTab runs its own transaction.
        ft.commitNow();
        selectTab(TAB_HOME);

        // 欢迎页转交的链接（androidcoupon:// 等）直接打开
        String uri = getIntent().getStringExtra("uri");
        // The savedInstanceState check stops a recreated page from opening the link again; a link
        // that no app can handle throws and is only logged.
        if (savedInstanceState == null && !TextUtils.isEmpty(uri)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabIds.length; i++) {
            // There is no break, but the tab ids differ, so at most one index matches a click.
            if (mTabIds[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        // Tapping the current tab again does nothing, so the rebate init below does not rerun on a
        // repeated tap.
        if (index == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            ft.hide(mFragments[mCurrentTab]);
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            ft.add(R.id.new_main_content, mFragments[index], "tab" + index);
        } else {
            ft.show(mFragments[index]);
        }
        // 立即执行，返利页下面的 init() 要用到它的 View
        ft.commitNow();
        mCurrentTab = index;
        for (int i = 0; i < mTabIds.length; i++) {
            // Exactly one tab button, the one at index, ends up marked as selected.
            findViewById(mTabIds[i]).setSelected(i == index);
        }

        // 返利页不自己加载：每次显示时刷新收益，第一次时建立三个标签页
        if (index == TAB_REBATE) {
            ((RebateTabFragment) mFragments[index]).init();
        }
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case TAB_HOME:
                return new CouponTabListFragment();
            case TAB_CLASS:
                return new ClassificationFragment();
            case TAB_REBATE:
                return new RebateTabFragment();
            // The default covers TAB_ACCOUNT and any other index.
            default:
                return new MyAccountFragment();
        }
    }
}
