/*
 * Tests build RVBaseAdapter from several RVModule instances and read back its rows through
 * shown(). Modules are ordered by rank, and modules of equal rank interleave by sub-rank.
 * refreshAdd appends only data the adapter has not shown yet, before the footer, and addItem,
 * updateItem and deleteItem change single rows. The adapter keeps its own count of shown entries
 * per module, so each test changes a module's data list and then calls the matching adapter
 * method.
 */
package com.lf.view.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** RVBaseAdapter: items of several modules in rank / sub-rank order, paging appends, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RVBaseAdapterTest {

    /** A module whose data is a list of strings. */
    static class TextModule extends RVModule<String> {
        final ArrayList<String> datas = new ArrayList<>();

        TextModule(String... items) {
            datas.addAll(Arrays.asList(items));
        }

        @Override
        public ArrayList<String> getDatas() {
            return datas;
        }

        @Override
        public void onItemClick(View v, String data) {
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            // No holder is needed here: the tests only read items, item types and observer calls.
            return null;
        }
    }

    /** A second kind of text row (its own view type). */
    static class OtherTextModule extends TextModule {
        OtherTextModule(String... items) {
            super(items);
        }
    }

    /**
     * Rows without data, such as the head and the footer, show up as their view type in angle
     * brackets, so that the whole list can be compared in one equals.
     */
    private static List<Object> shown(RVBaseAdapter adapter) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = adapter.getItem(i);
            items.add(data == null ? "<" + adapter.getItemViewType(i) + ">" : data);
        }
        return items;
    }

    @Test
    public void ordersItemsByRankThenSubRank() {
        Context context = RuntimeEnvironment.getApplication();
        RVNoDataModule head = new RVNoDataModule(new View(context));
        head.setRank(0);
        RVLoadModule footer = new RVLoadModule(context, com.lf.base.R.layout.base_layout_load);
        footer.setRank(1000);
        // x: two items first, then groups of three; y: one item after each group of x
        TextModule x = new TextModule("x0", "x1", "x2", "x3", "x4", "x5");
        x.setRank(10);
        x.setSubRank(5, 2, 3, 1);
        TextModule y = new OtherTextModule("y0", "y1", "y2");
        y.setRank(10);
        y.setSubRank(9, 0, 1, 1);
        List<RVModule<?>> modules = new ArrayList<>();
        // Modules are added in reverse order, so only rank can put head (0) first and footer
        // (1000) last.
        modules.add(footer);
        modules.add(y);
        modules.add(x);
        modules.add(head);

        RVBaseAdapter adapter = new RVBaseAdapter(modules);

        String headType = "<" + head.getItemType(null) + ">";
        String footerType = "<" + footer.getItemType(null) + ">";
        // Traced: x gives x0 and x1, then the group x2–x4, then y0. Next comes the short last
        // group of x, just x5, followed by y1. Once x is used up, the rest of y, here y2, follows.
        assertEquals(Arrays.asList(headType, "x0", "x1", "x2", "x3", "x4", "y0", "x5", "y1", "y2", footerType),
                shown(adapter));
    }

    @Test
    public void refreshAddAppendsOnlyNewDataBeforeTheFooter() {
        Context context = RuntimeEnvironment.getApplication();
        TextModule list = new TextModule("a", "b");
        list.setRank(10);
        RVLoadModule footer = new RVLoadModule(context, com.lf.base.R.layout.base_layout_load);
        footer.setRank(1000);
        RVBaseAdapter adapter = new RVBaseAdapter(new ArrayList<RVModule<?>>(Arrays.asList(list, footer)));
        final int[] inserted = {-1, -1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        String footerType = "<" + footer.getItemType(null) + ">";

        list.datas.addAll(Arrays.asList("c", "d"));
        // Only the new "c" and "d" are added, and they go before the footer.
        adapter.refreshAdd();
        assertEquals(Arrays.asList("a", "b", "c", "d", footerType), shown(adapter));

        // nothing new: nothing added
        adapter.refreshAdd();
        assertEquals(5, adapter.getItemCount());

        // past 37 items the insertion is reported as a range starting where the footer was
        for (int i = 0; i < 40; i++) {
            list.datas.add("n" + i);
        }
        adapter.refreshAdd();
        // 2 + 2 + 40 data rows plus the footer gives 45. "n39" sits at 4 + 39 = 43.
        assertEquals(45, adapter.getItemCount());
        assertEquals("n39", adapter.getItem(43));
        assertEquals(footerType, shown(adapter).get(44));
        // The range starts at 4, the footer's old position, and covers the 40 new rows.
        assertEquals(4, inserted[0]);
        assertEquals(40, inserted[1]);

        // after clearData the next refresh adds everything again
        adapter.clearData();
        assertEquals(0, adapter.getItemCount());
        // clearData also resets what counts as already shown, so all 44 data rows come back with
        // the footer.
        adapter.refreshAdd();
        assertEquals(45, adapter.getItemCount());
    }

    @Test
    public void deleteItemRemovesTheMatchingItemOnly() {
        TextModule list = new TextModule("a", "b", "c");
        list.setRank(10);
        TextModule other = new OtherTextModule("b");
        other.setRank(20);
        RVBaseAdapter adapter = new RVBaseAdapter(new ArrayList<RVModule<?>>(Arrays.asList(list, other)));
        final int[] removed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] = positionStart;
            }
        });

        // the item is matched by view type and data, so the other module's "b" stays
        adapter.deleteItem(list, list.getRVItem(1));
        assertEquals(Arrays.<Object>asList("a", "c", "b"), shown(adapter));
        // The removed row was at position 1, where "b" of list stood.
        assertEquals(1, removed[0]);

        // an item that is not shown changes nothing
        list.datas.add("z");
        // "z" was never added to the adapter, so no row matches it and the count stays 3.
        adapter.deleteItem(list, list.getRVItem(3));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void unrankedItemsComeFirstWhateverTheModuleOrder() {
        Context context = RuntimeEnvironment.getApplication();
        TextModule top = new OtherTextModule("t0", "t1");
        TextModule list = new TextModule("a");
        list.setRank(10);
        RVLoadModule footer = new RVLoadModule(context, com.lf.base.R.layout.base_layout_load);
        footer.setRank(1000);
        List<Object> expected = Arrays.<Object>asList("t0", "t1", "a", "<" + footer.getItemType(null) + ">");
        assertEquals(expected, shown(new RVBaseAdapter(new ArrayList<RVModule<?>>(Arrays.asList(list, top, footer)))));
        assertEquals(expected, shown(new RVBaseAdapter(new ArrayList<RVModule<?>>(Arrays.asList(footer, list, top)))));
    }

    @Test
    public void addUpdateAndDeleteKeepRowsAndPagesInStep() {
        Context context = RuntimeEnvironment.getApplication();
        TextModule top = new OtherTextModule("t0", "t1");
        TextModule list = new TextModule();
        list.setRank(10);
        RVLoadModule footer = new RVLoadModule(context, com.lf.base.R.layout.base_layout_load);
        footer.setRank(1000);
        RVBaseAdapter adapter = new RVBaseAdapter(new ArrayList<RVModule<?>>(Arrays.asList(top, list, footer)));
        String footerType = "<" + footer.getItemType(null) + ">";
        // items put first in the data go first in the list, the first one before the footer
        list.datas.add(0, "a");
        // addItem puts the new row at the top of the module's range, right after the unranked
        // rows.
        adapter.addItem(list, list.getRVItem(0));
        list.datas.add(0, "b");
        adapter.addItem(list, list.getRVItem(0));
        // the next page adds only its own entries
        list.datas.add("c");
        // "a" and "b" already count as shown, so this refresh adds only "c".
        adapter.refreshAdd();
        assertEquals(Arrays.<Object>asList("t0", "t1", "b", "a", "c", footerType), shown(adapter));
        // an updated item keeps its row
        adapter.updateItem(list, list.getRVItem(1));
        assertEquals(Arrays.<Object>asList("t0", "t1", "b", "a", "c", footerType), shown(adapter));
        // after a delete the next page is shown whole
        adapter.deleteItem(list, list.getRVItem(0));
        list.datas.remove(0);
        list.datas.add("d");
        adapter.refreshAdd();
        assertEquals(Arrays.<Object>asList("t0", "t1", "a", "c", "d", footerType), shown(adapter));
    }
}
