/*
 * Shows a goods list screen. Its parameters come from intent extras, or, when the intent carries a
 * data URI, from a JSON object embedded in that URI, and init collects them into one LoadParam.
 * getContentFragment creates the GoodsSortFragment and hides its filter when a classify_id is
 * present. onStart starts the fragment's first load with that LoadParam once, guarded by isInit.
 * The toolbar search item opens SearchActivity, and the title is URL-decoded from the "title"
 * parameter.
 */
package com.lf.coupon.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsSortFragment;
import com.my.ui.SearchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends BaseFragmentTitleActivity implements Toolbar.OnMenuItemClickListener {

    GoodsSortFragment mGoodsSortFragment;
    private LoadParam mLoadParam;
    /**
     * Keeps the first load from running again on later onStart calls, such as after returning from
     * SearchActivity.
     */
    private boolean isInit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Toolbar toolBar = (Toolbar)findViewById(R.id.toolbar);
        toolBar.setOnMenuItemClickListener(this);

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    public String getTitleText() {

        // The title is URL-decoded as UTF-8. For example, "a%20b+c" becomes "a b c". No title gives "".
        String title = "";
        try {
            if (getEncoderData("title") != null) {
                title = URLDecoder.decode(getEncoderData("title") , "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.base) {
            Intent intent  = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);

        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
            // Needs getContentFragment to have set mGoodsSortFragment and init to have built
            // mLoadParam before the first onStart.
            if(!isInit) {
                mGoodsSortFragment.goToLoad(mLoadParam);
                isInit = true;
            }

    }
    @Override
    public android.support.v4.app.Fragment getContentFragment() {
        mGoodsSortFragment = new GoodsSortFragment();
        // Any non-null classify_id hides the fragment's filter.
        if (getEncoderData("classify_id") != null) {
           mGoodsSortFragment.hideFilter();
        }
       return mGoodsSortFragment;

    }

    private void init() {

        // Parameters are built once per instance, and each optional key is copied only when
        // present.
        if (mLoadParam == null) {
            mLoadParam = new LoadParam();
            Log.i("ccc","fromwhere  " + getIntent().getStringExtra("fromwhere"));
            String fromwhere = getIntent().getStringExtra("fromwhere");
            // A launch whose fromwhere extra equals statistics_clipboard_search asks for
            // has_coupon=false. This reads the extra directly rather than through getEncoderData,
            // so a URI launch never matches.
            if (fromwhere != null && fromwhere.equals(getString(R.string.statistics_clipboard_search))){
                mLoadParam.addParams("has_coupon","false");
            }

            if (getEncoderData("word") != null) {
                mLoadParam.addParams("word", getEncoderData("word"));
            }
            if (getEncoderData("classify_id") != null) {
                mLoadParam.addParams("classify_id", getEncoderData("classify_id"));
            }
            if (getEncoderData("random_id") != null) {
                mLoadParam.addParams("random_id", getEncoderData("random_id"));
            }

            // sort is first added as "" so the request carries it even with no sort given; a
            // supplied sort is added after it.
            mLoadParam.addParams("sort", "");
            if (getEncoderData("sort") != null) {
                mLoadParam.addParams("sort", getEncoderData("sort"));
            }
            if (getEncoderData("title") != null) {
                mLoadParam.addParams("title", getEncoderData("title"));
            }
            if (getEncoderData("price_above") != null) {
                mLoadParam.addParams("price_above", getEncoderData("price_above"));
            }
            if (getEncoderData("price_below") != null) {
                mLoadParam.addParams("price_below", getEncoderData("price_below"));
            }

            // fromwhere is sent as from_where. "classification" gets the classify adzone id,
            // "clipboard_search" gets none, and any other value gets the entry adzone id; with no
            // fromwhere, no adzone_id is added.
            if (getEncoderData("fromwhere") != null) {
                mLoadParam.addParams("from_where", getEncoderData("fromwhere"));
                if (getEncoderData("fromwhere").equals("classification")) {
                    mLoadParam.addParams("adzone_id", getString(R.string.ali_pid_classify));
                }else if (!getEncoderData("fromwhere").equals("clipboard_search")){
                    mLoadParam.addParams("adzone_id", getString(R.string.ali_pid_entry));
                }
            }

        }

    }

    private String getEncoderData(String param) {
        if (getIntent().getData() == null){
            if (getIntent().getStringExtra(param) != null) {
                return getIntent().getStringExtra(param);
            }
        }else {
            // the uri body after "scheme://" is a JSON object whose "data" array holds the parameters
            Uri uri = getIntent().getData();
            try {
                JSONObject paramsJSON = (JSONObject) ((JSONArray) new JSONObject(uri.toString().replace(uri.getScheme() + "://", "")).get("data")).get(0);
                return paramsJSON.getString(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;

    }


}
