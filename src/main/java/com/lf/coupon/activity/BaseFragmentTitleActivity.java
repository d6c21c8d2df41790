/*
 * Builds a page with a toolbar over a single content fragment, both supplied by the subclass
 * through getTitleText and getContentFragment. onCreate installs the toolbar as the support action
 * bar with an up arrow and then places the fragment in the content container.
 * onOptionsItemSelected turns a tap on that arrow into finish.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lf.coupon.R;
import com.my.ui.BaseActivity;

/**
 * 标题栏 + 一个内容 fragment 的页面。标题取 getTitleText()，内容取 getContentFragment()；
 * 标题栏是 support action bar，子类的 onCreateOptionsMenu 菜单显示在上面，返回键关闭页面。
 */
public abstract class BaseFragmentTitleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow reports itself as android.R.id.home, which onOptionsItemSelected below
        // handles by closing the page.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleText());

        // replace: 页面重建时恢复出来的旧 fragment 被新的替换掉，内容只有一个
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_fragment_title_content, getContentFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item falls through to the default handling, and its result is returned
        // unchanged.
        return super.onOptionsItemSelected(item);
    }

    /** 标题栏的文字 */
    public abstract String getTitleText();

    /** 放在标题栏下面的内容 */
    public abstract Fragment getContentFragment();
}
