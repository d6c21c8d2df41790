package com.my.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;

/**
 * A search box in the toolbar above one content fragment. A search hands a LoadParam with the
 * typed "word" to the content fragment, which implements LoadInterface.
 */
public abstract class BaseSearchActivity extends BaseActivity {

    /**
     * Implemented by the content fragment: loads with the given params.
     */
    public interface LoadInterface {
        void goToLoad(LoadParam loadParam);
    }

    private Fragment mContentFragment;
    private EditText mSearchEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // The content shows once a word has been searched (its sort bar needs a load first).
        findViewById(R.id.search_content).setVisibility(View.GONE);
        mContentFragment = getSupportFragmentManager().findFragmentById(R.id.search_content);
        if (mContentFragment == null) {
            mContentFragment = getContentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.search_content, mContentFragment).commit();
        }
    }

    /**
     * The content fragment; it must implement LoadInterface.
     */
    protected abstract Fragment getContentFragment();

    /**
     * Hands the typed word to the content fragment. An empty box only shows a hint.
     */
    protected void search() {
        String word = mSearchEdit.getText().toString().trim();
        if (word.length() == 0) {
            Toast.makeText(this, getString(R.string.search_input_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);

        findViewById(R.id.search_content).setVisibility(View.VISIBLE);
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("word", word);
        ((LoadInterface) mContentFragment).goToLoad(loadParam);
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
