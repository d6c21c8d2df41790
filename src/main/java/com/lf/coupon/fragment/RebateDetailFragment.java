/*
 * Lists one user's rebate records page by page and lets the user delete them. The paged loader and
 * CouponRVLoadModule come from the overrides; MyModule builds a row holder that picks icon, title,
 * status and description from the record's msg_id, order_status, is_true and status. A tap on a
 * row opens the order page in AliSdkWebViewProxyActivity. A delete tap keeps the record in
 * mCurDelRebateRecord, asks DelRebateLoader to delete it and shows a wait dialog;
 * mBroadcastReceiver then closes the dialog and removes the row or shows a toast.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.logic.rebate.DelRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.coupon.modules.CouponRVLoadModule;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.SodukuListView;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;

import java.util.HashMap;

public class RebateDetailFragment extends SimpleFenYeFragment3<RebateRecord> {
    /**
     * Result of getRebateType for a record that has a non-empty msg_id.
     */
    private final String  REBATE_AUTO= "rebate_auto";
    /**
     * Result of getRebateType for any other record, including one whose msg_id is null.
     */
    private final String REBATE_APPLY = "rebate_apply";
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast holds because initLoadModule returns a CouponRVLoadModule.
        CouponRVLoadModule couponRVLoadModule = (CouponRVLoadModule) getLoadModule();
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title","");
        intent.putExtra("showUri",getString(R.string.applyrebate_help));
        // With no records, the empty view shows a message and a help link whose intent opens the
        // help page in WebActivity with an empty title.
        couponRVLoadModule.setNodataShow(getString(R.string.layout_rebate_noorder), getString(R.string.activity_search_howtorebate), intent);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DelRebateLoader.getInstance(getActivity()).getAction());
        // Delete results arrive through this receiver on the activity, unregistered in
        // onDestroyView. Without it, the waiting dialog opened on delete would not be closed.
        getActivity().registerReceiver(mBroadcastReceiver,intentFilter);

    }

    @Override
    protected RVLoadModule initLoadModule() {
        return new CouponRVLoadModule(getContext(),R.layout.layout_load);
    }

    @Override
    public FenYeMapLoader2<RebateRecord> getLoader() {
        // A single shared loader instance, so every RebateDetailFragment reads its pages through
        // the same object.
        return RebateRecordFenYeLoader.getInstance(getActivity());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam loadParam) {
        return new MyModule(loadParam);
    }

    @Override
    public void goToLoad(LoadParam loadParam) {
        super.goToLoad(loadParam);
    }

    public class MyModule extends BaseFenYeModule{

        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }

        /**
         * Each row inflates the item layout and is bound by MySimpleViewHolder.
         */
        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            return new MySimpleViewHolder(View.inflate(getContext(),R.layout.fragment_rebate_detail_item,null),RebateRecord.class);
        }

        @Override
        public void onItemClick(View v, RebateRecord data) {
            // The order page address is built from the record's order number, and need_share is
            // passed as "-1".
            Intent intent = new Intent(getContext(), AliSdkWebViewProxyActivity.class);
            intent.putExtra("title", getContext().getResources().getString(R.string.fragment_myaccount_order));
            intent.putExtra("need_share", "-1");
            final String url = "http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=" + data.getOrder_num() + "&archive=false&spm=a2141.7631731.0.i1";
                intent.putExtra("url", url);
                getContext().startActivity(intent);
        }

        public class MySimpleViewHolder extends RVModule<RebateRecord>.SimpleViewHolder{
            public MySimpleViewHolder(View view, Class<RebateRecord> clazz) {
                super(view, clazz);
            }
            @Override
            public void onBindViewHolder(final RebateRecord data) {
                super.onBindViewHolder(data);
                // A tap on an item of the inner list is handled as a tap on the row itself, so it
                // opens the same order page.
                final SodukuListView sodukuListView = (SodukuListView) mView.findViewById(R.id.auction_infos);
                sodukuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mView.performClick();
                    }
                });

                final ImageView image_icon = (ImageView) mView.findViewById(R.id.image_icon);
                final TextView text_content = (TextView) mView.findViewById(R.id.text_content);
                final ImageView image_arrow = (ImageView) mView.findViewById(R.id.image_arrow);
                final TextView text_statue = (TextView) mView.findViewById(R.id.text_statue);
                final TextView rebate_des_text = (TextView) mView.findViewById(R.id.rebate_des_text);
                final TextView rebate_detail = (TextView) mView.findViewById(R.id.rebate_detail);
                // A reused row starts as a new one: status and arrow shown, no description.
                text_statue.setText("");
                text_statue.setVisibility(View.VISIBLE);
                image_arrow.setVisibility(View.VISIBLE);
                rebate_des_text.setText("");
                mView.findViewById(R.id.rebate_des_text2).setVisibility(View.GONE);

                // Auto records: icon for shop orders, the goods name as title, then order_status 4
                // or 8 marks them expired before is_true is checked.
                if (getRebateType(data).equals(REBATE_AUTO)){
                    image_icon.setImageResource(R.drawable.fragment_rebate_tab_group_itemshop);
                    text_content.setText(data.getGoods_name());//title
                    if (data.getOrder_status() == 4 || data.getOrder_status() == 8){
                        text_statue.setVisibility(View.VISIBLE);
                        text_statue.setText(getContext().getString(R.string.fragment_rebate_tab_expired));
                    }else {
                        // is_true 0 or 2 hides the status and shows only a comparison text,
                        // whatever the order_status.
                        if (data.getIs_true() == 0 || data.getIs_true() == 2) {
                            text_statue.setVisibility(View.GONE);
                            if (data.getIs_true() == 2) {
                                String des = getContext().getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                                rebate_des_text.setText(des);
                            } else if (data.getIs_true() == 0) {
                                rebate_des_text.setText(getContext().getString(R.string.fragment_rebate_tab_child_compare_order_text));
                            }
                        } else {
                            text_statue.setVisibility(View.VISIBLE);
                            if (data.getOrder_status() == 2) {
                                text_statue.setText(getContext().getString(R.string.fragment_rebate_tab_waitrebate));
                                // The amount is wrapped in a red font tag and rendered by
                                // Html.fromHtml; for rebate money 3.5 the tail reads "3.5元" in
                                // red. Only this case shows the second description line.
                                String des = getContext().getString(R.string.fragment_rebate_tab_child_waitrebate_text) + "<font color=\"#cc0000\">" + data.getRebate_money() + "元</font>";
                                rebate_des_text.setText(Html.fromHtml(des));
                                mView.findViewById(R.id.rebate_des_text2).setVisibility(View.VISIBLE);
                            } else if (data.getOrder_status() == 6) {
                                text_statue.setText(getContext().getString(R.string.fragment_rebate_tab_rebatedone));
                                String des = getContext().getString(R.string.fragment_rebate_tab_child_rebatedone_text) + "<font color=\"#cc0000\">" + data.getRebate_money() + "元已到账</font>";
                                rebate_des_text.setText(Html.fromHtml(des));

                            } else if (data.getOrder_status() == 7) {
                                // Status 7 gets only the status text; the description stays empty
                                // from the reset above.
                                text_statue.setText(getContext().getString(R.string.fragment_rebate_tab_waitpay));
                            } else if (data.getOrder_status() == 4 || data.getOrder_status() == 8) {
                                text_statue.setText(getContext().getString(R.string.fragment_rebate_tab_expired));
                                String des = getContext().getString(R.string.layout_rebate_canceldes);
                                rebate_des_text.setText(des);
                            }
                        }
                    }
                }else if (getRebateType(data).equals(REBATE_APPLY)){
                    image_icon.setImageResource(R.drawable.fragment_rebate_tab_group_item_selforderlayout_image);
                    text_content.setText(data.getOrder_num());
                    image_arrow.setVisibility(View.GONE);
                    if (data.getStatus() == 0){
                        text_statue.setText(getContext().getString(R.string.fragment_rebate_tab_waitrebate));
                    }else if (data.getStatus() == 1){
                        text_statue.setText(getContext().getString(R.string.fragment_rebate_tab_rebatedone));
                    }
                    if (data.getIs_true() == 2){
                        String des = getContext().getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
                        rebate_des_text.setText(des);
                    }else if (data.getIs_true()==0){
                        rebate_des_text.setText(getContext().getString(R.string.fragment_rebate_tab_child_compare_order_text));
                    }else{
                        // Any is_true other than 0 or 2 shows the rebate money in red, as in the
                        // auto case for order_status 6.
                        String des = getContext().getString(R.string.fragment_rebate_tab_child_rebatedone_text) + "<font color=\"#cc0000\">" + data.getRebate_money() + "元已到账</font>";
                        rebate_des_text.setText(Html.fromHtml(des));
                    }

                }
                // The delete action is set up for every record except those with order_status 2
                // (waiting for rebate), whose row shows none.
                if (data.getOrder_status() != 2) {
                    rebate_detail.setText(getString(R.string.fragment_rebate_tab_expired_delete));
                    rebate_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("ccc","DelRebateLoader  onClick");
                            Toast.makeText(RebateDetailFragment.this.getContext(),getString(R.string.fragment_rebate_tab_expired_delete), Toast.LENGTH_SHORT).show();
                            // Kept so the receiver knows which row to remove once the delete
                            // result arrives.
                            mCurDelRebateRecord = data;
                            HashMap<String,String> map = new HashMap();
                            map.put("user_id",data.getUser_id());
                            map.put("order_num",data.getOrder_num());
                            // order_status is sent as text, so status 6 goes as "6".
                            map.put("order_status",""+data.getOrder_status());
                            DelRebateLoader.getInstance(getContext()).loadWithParams(map);
                            // The wait dialog is closed by mBroadcastReceiver when DelRebateLoader
                            // broadcasts its result.
                            WaitDialog.show(getActivity(),getString(R.string.fragment_myaccount_wait),true);
                        }
                    });
                } else {
                    // Cleared along with the listener because rows are reused; a row that had a
                    // delete action must not keep it for a status 2 record.
                    rebate_detail.setText("");
                    rebate_detail.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Maps order_status to a number: 2 gives 0, 6 gives 1, 7 gives 2, 4 or 8 gives 3, and any
     * other status gives 1, the same as 6.
     */
    public int getOrderType(RebateRecord data){
        int res = 1;
        if (data.getOrder_status() == 2){
            res = 0;
        }else if (data.getOrder_status() == 6){
            res = 1;
        }else if (data.getOrder_status() == 7){
            res = 2;
        }else if (data.getOrder_status() == 4 || data.getOrder_status() == 8 ){
            res = 3;
        }
        return res;
    }

    /**
     * A record counts as auto when msg_id is non-null and non-empty; for example, msg_id "" gives
     * REBATE_APPLY.
     */
    public String getRebateType(RebateRecord data){//自动 手动
        String res = REBATE_APPLY;
        if (data.getMsg_id() != null && data.getMsg_id().length()>0){
            res = REBATE_AUTO;
        }
        return res;
    }



    /**
     * Null unless a delete is pending in this fragment; it stays set after a failed delete.
     */
    private RebateRecord mCurDelRebateRecord;
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DelRebateLoader.getInstance(getActivity()).getAction())){
                // Every registered fragment gets the same DelRebateLoader action, so one without a
                // pending record ignores it and leaves the dialog alone.
                if (mCurDelRebateRecord != null) {
                    boolean res = intent.getBooleanExtra("baseloader_status", false);
                    WaitDialog.cancel(getActivity());
                    if (!res) {
                        Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the row is removed from the list and the pending record
                        // cleared; on failure only a toast is shown.
                        deleteItem(mCurDelRebateRecord);
                        mCurDelRebateRecord = null;
                    }
                }
            }
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what the parent fragment holds once the fragment is destroyed.
        release();
    }
}
