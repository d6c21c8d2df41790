package com.my.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lf.coupon.R;

/**
 * A screen whose layout has a title toolbar (id toolbar): it becomes the action bar, with the
 * layout's title (or the activity's) and a back arrow that closes the screen.
 */
public class BaseTitleActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
