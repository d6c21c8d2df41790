package com.my.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsFragment;
import com.lf.coupon.logic.BroadcastWaiter;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: a typed word lists the goods matching it; an empty box only shows a hint. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typedWordListsMatchingGoodsAndEmptyWordOnlyHints() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        BroadcastWaiter loads = new BroadcastWaiter(app, NewGoodsSortFenyeLoader.getInstance(app).getAction());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        EditText edit = (EditText) activity.findViewById(R.id.search_edit);

        edit.setText("  ");
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(app.getString(R.string.search_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.search_content).getVisibility());

        edit.setText("裤");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent load = loads.await();
        shadowOf(Looper.getMainLooper()).idle();
        loads.unregister();
        assertEquals(1, loads.received().size());
        assertEquals("裤", load.getStringExtra("word"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_content).getVisibility());
        GoodsFragment goods = (GoodsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // the goods with coupons (the list asks for has_coupon) whose names hold the word
        assertEquals(6, goods.getItemCounts());
        for (int i = 0; i < goods.getItemCounts(); i++) {
            assertTrue(((GoodsBean) goods.getItem(i)).getGoods_name().contains("裤"));
        }
        NewGoodsSortFenyeLoader.getInstance(app).release();
    }
}
