/*
 * Shows the current user's search history from the coupon-search assistant in a paged list, and
 * opens product results for any entry. The activity supplies the title, the nested fragment and a
 * settings menu. The fragment supplies the item layout, the bean class, the SearchHistoryLoader
 * singleton, a source label for each row and the click behaviour.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.coupon.R;
import com.lf.coupon.fragment.UserListFragment;
import com.lf.coupon.logic.goods.SearchHistoryBean;
import com.lf.coupon.logic.goods.SearchHistoryLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 查券助手的页面：后台记下的查券助手替用户做过的搜索，点一条用它的词打开商品列表；
 * 标题栏的“查券设置”进入 FunctionSettingActivity。
 */
public class AutoSearchHistoryActivity extends BaseFragmentTitleActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.activity_searchhistory_title);
    }

    @Override
    public Fragment getContentFragment() {
        return new SearchHistoryFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_search_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.auto_search_history_setting) {
            startActivity(new Intent(this, FunctionSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 当前用户的查券记录，分页，最近的在前；词和时间按字段名显示，另外标出是哪个查券入口 */
    public static class SearchHistoryFragment extends UserListFragment<SearchHistoryBean> {
        public SearchHistoryFragment() {
            // The public no-argument constructor is required so Android can re-create the
            // fragment.
            super(R.layout.layout_item_search_history, SearchHistoryBean.class);
        }

        @Override
        public FenYeMapLoader2<SearchHistoryBean> getLoader() {
            return SearchHistoryLoader.getInstance(getContext());
        }

        /**
         * Only from_where "plug_self" shows the plug-in label; any other value, including null,
         * shows the clipboard label.
         */
        @Override
        protected void onBindItem(View view, SearchHistoryBean item) {
            ((TextView) view.findViewById(R.id.search_history_from)).setText("plug_self".equals(item.getFrom_where())
                    ? R.string.activity_searchhistory_from_plug : R.string.activity_searchhistory_from_clipboard);
        }

        /** 用这条记录的词打开商品列表，和剪切板查券的结果列表一样 */
        @Override
        protected void onClickItem(SearchHistoryBean item) {
            // Passes the raw word for the search and a separately encoded title for display.
            Intent intent = new Intent(getContext(), GoodsActivity.class);
            intent.putExtra("word", item.getWord());
            // GoodsActivity 会按 UTF-8 解码标题
            try {
                // The word is formatted into the title resource and URL-encoded, so spaces become
                // "+". UTF-8 must be supported on every Java platform, so the catch branch should
                // not run in practice; if it did, the title extra would simply be left out.
                intent.putExtra("title", URLEncoder.encode(
                        getString(R.string.activity_searchhistory_goods_title, item.getWord()), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Tags the launch with the clipboard-search statistics string as its fromwhere value.
            intent.putExtra("fromwhere", getString(R.string.statistics_clipboard_search));
            startActivity(intent);
        }
    }
}
