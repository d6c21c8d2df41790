/*
 * Tests check that Bean2View matches a bean's field names against the view id names in a row
 * layout. In the first test, IncomeModule builds a SimpleViewHolder over the income row layout,
 * and each bind writes the bean's values into the matching TextViews. In the second, holdViews and
 * showViews are called directly on a rebate row whose only matching view is a grid, which is
 * filled from a list field.
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lf.base.R;
import com.lf.coupon.logic.money.IncomeDetailBean;
import com.lf.coupon.logic.rebate.RebateRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** Bean2View binds a bean's fields to the row's views whose id names are the field names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Bean2ViewTest {

    /** The income list's rows, as IncomeListFragment builds them. */
    static class IncomeModule extends RVModule<IncomeDetailBean> {
        /**
         * The module's data list; getRVItem(n) wraps the entry at index n.
         */
        final ArrayList<IncomeDetailBean> datas = new ArrayList<>();

        @Override
        public ArrayList<IncomeDetailBean> getDatas() {
            return datas;
        }

        @Override
        public void onItemClick(View v, IncomeDetailBean data) {
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            // The holder gets the inflated row and the bean class, from which it collects the
            // views named after the bean's fields.
            return new SimpleViewHolder(View.inflate(context, R.layout.layout_item_income, null),
                    IncomeDetailBean.class);
        }
    }

    private static IncomeDetailBean income(String title, String time, double money) {
        IncomeDetailBean bean = new IncomeDetailBean();
        bean.setTitle(title);
        bean.setTime(time);
        bean.setMoney(money);
        return bean;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsFieldsToViewsOfTheSameNameOnEveryBind() {
        Context context = RuntimeEnvironment.getApplication();
        IncomeModule module = new IncomeModule();
        module.datas.add(income("返利到账", "2017-08-17 10:00", 12.5));
        module.datas.add(income("兑换", "2017-08-18 09:30", -3));
        RVModule<IncomeDetailBean>.SimpleViewHolder holder =
                (RVModule<IncomeDetailBean>.SimpleViewHolder) module.getViewHolder(null, context, 0);
        // Three views of the row match fields of IncomeDetailBean: title, time and money.
        assertEquals(3, holder.mHolderViews.size());

        holder.bindViewHolder(module.getRVItem(0));
        View row = holder.itemView;
        assertEquals("返利到账", text(row, R.id.title));
        assertEquals("2017-08-17 10:00", text(row, R.id.time));
        // money is a double, so 12.5 shows as "12.5" and -3 below as "-3.0".
        assertEquals("12.5", text(row, R.id.money));
        // The bound bean is also stored as the row's tag under base_tag_id.
        assertEquals(module.datas.get(0), row.getTag(R.id.base_tag_id));

        // the holder is reused for the next item
        holder.bindViewHolder(module.getRVItem(1));
        assertEquals("兑换", text(row, R.id.title));
        assertEquals("-3.0", text(row, R.id.money));
    }

    @Test
    public void showsAListFieldInTheGridAndLeavesOtherViewsAlone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup row = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_rebate_detail_item, null);
        RebateRecord record = new RebateRecord(new JSONObject("{\"order_num\":\"1001\",\"order_status\":2,"
                + "\"goods_name\":\"保温杯\",\"icon_url\":\"http://127.0.0.1:8765\","
                + "\"auction_infos\":[{\"auction_pict_url\":\"/img/a.png\"},{\"auction_pict_url\":\"/img/b.png\"}]}"));

        // Of all the views in the rebate row, only auction_infos matches a field of RebateRecord.
        ArrayList<View> views = Bean2View.holdViews(RebateRecord.class, row);
        assertEquals(1, views.size());
        assertEquals(R.id.auction_infos, views.get(0).getId());

        Bean2View.showViews(context, record, views);
        ListAdapter grid = ((SodukuListView) row.findViewById(R.id.auction_infos)).getAdapter();
        assertEquals(2, grid.getCount());
        assertEquals("http://127.0.0.1:8765/img/b.png", grid.getItem(1));
        // text_content is no field of RebateRecord: the fragment fills it itself
        assertEquals("", text(row, R.id.text_content));
    }
}
