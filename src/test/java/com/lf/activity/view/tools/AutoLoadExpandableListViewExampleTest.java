/*
 * Exercises AutoLoadExpandableListView with a SimpleExpandableListAdapter whose backing lists grow
 * by three groups per page. The test lays the list out at different heights and then calls its
 * scroll listener with the idle state. A tall layout reaches the footer, so loadMore runs; a short
 * one does not. The listener adds a page and switches to TYPE_LOADDONE at six groups. After that
 * the footer shows its done view and further idle stops load nothing.
 */
package com.lf.activity.view.tools;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SimpleExpandableListAdapter;

import com.lf.coupon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Example of AutoLoadExpandableListView (no screen of the app uses it): a list of groups that loads the
 * next page when scrolling stops at its footer, and shows "load done" after the last page.
 * README: mvn -B test -Dtest=AutoLoadExpandableListViewExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoadExpandableListViewExampleTest {

    /**
     * The adapter holds these same list objects, so addPage followed by notifyDataSetChanged makes
     * new groups visible.
     */
    private final List<Map<String, String>> mGroups = new ArrayList<>();
    private final List<List<Map<String, String>>> mChildren = new ArrayList<>();

    private void addPage() {
        for (int i = 0; i < 3; i++) {
            // Names count on from the current size, so the second page adds groups 4 to 6.
            mGroups.add(Collections.singletonMap("name", "分组 " + (mGroups.size() + 1)));
            mChildren.add(Collections.singletonList(Collections.singletonMap("name", "内容")));
        }
    }

    private static void layout(AutoLoadExpandableListView list, int height) {
        // Measured and laid out by hand at 480 wide with exact specs. At 60 px only the first rows
        // are visible; at 1000 px the footer is reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    private static void scrollStops(AutoLoadExpandableListView list, int height) {
        layout(list, height);
        // mOnScrollListener is the list's own field, called directly to stand for a scroll coming
        // to rest.
        list.mOnScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void loadsPagesAtTheEndUntilDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AutoLoadExpandableListView list = new AutoLoadExpandableListView(activity);
        final SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(activity,
                mGroups, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                mChildren, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
        addPage();
        // two pages in all
        list.setLoadMoreListener(new AutoLoadExpandableListView.LoadMoreListener() {
            @Override
            public void loadMore() {
                addPage();
                adapter.notifyDataSetChanged();
                // Six groups is the state after the second page, since the first addPage gave
                // three.
                if (mGroups.size() == 6) {
                    list.setLoadType(AutoLoadExpandableListView.TYPE_LOADDONE);
                }
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list, 1000);
        View loading = list.findViewById(R.id.layout_autoloadexpandablelistview_footer_loading);
        View done = list.findViewById(R.id.layout_autoloadexpandablelistview_footer_loaddone);
        // Before any load the footer shows its loading view and hides the done view.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, done.getVisibility());

        // stopping short of the footer loads nothing; stopping at it loads the next page
        scrollStops(list, 60);
        assertEquals(3, mGroups.size());
        scrollStops(list, 1000);
        assertEquals(6, mGroups.size());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        // after load done, the end loads nothing more
        scrollStops(list, 1000);
        assertEquals(6, mGroups.size());
    }
}
