/*
 * Shows a paged two-column goods list on top of SimpleFenYeFragment3 and reports what users see
 * and tap. CouponModule sorts each item into a coupon card or a plain recommend card, inflates the
 * layout for the build's code_name, binds the fields and starts AliSdkWebViewProxyActivity on a
 * tap. Items whose from_where is "main" also send show and click actions through UploadManager.
 * The sort and filter strings, set from outside through setSort and setFilter, only label the
 * click statistics. A scroll callback turns the first visible row into a bucketed position and
 * logs it under an event chosen by the host activity.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.NewMainActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tool.GlideRoundTransform;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.coupon.MyMainActivity;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GoodsFragment extends SimpleFenYeFragment3 implements Toolbar.OnMenuItemClickListener {

    /**
     * Listener set through setGoodsListener; GoodsSortFragment implements it to show or hide its
     * sort bar.
     */
    private GoodsListener mGoodsListener;

    public void setGoodsListener(GoodsListener goodsListener){
        this.mGoodsListener = goodsListener;
    }

    /**
     * Registered in onActivityCreated and unregistered in onDestroy, so those two calls must stay
     * paired.
     */
    private  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Module that the base fragment creates for every LoadParam through getRVModule; it owns item
     * typing, view creation, binding and clicks for the list.
     */
    public class CouponModule extends BaseFenYeModule{

        public CouponModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public ArrayList getDatas() {
            return super.getDatas();
        }

        @Override
        public void setSpan(int span) {
            // Sets half of the current span instead of the passed value: a current span of 4
            // becomes 2.
            super.setSpan(getSpan()/2);
        }

        @Override
        public int getItemType(Object object) {
            if(object  == null){
                return super.getItemType(object);
            }else {
                if (object instanceof GoodsBean) {
                        if(((GoodsBean) object).getCut_money() > 0) {
                            return GoodsBean.class.hashCode();
                        } else {
                            return TaoKeBean.class.hashCode();
                        }
                    }else if(object instanceof TaoKeBean){
                        return TaoKeBean.class.hashCode();
                    }else {
                        return super.getItemType(object);
                        }
                    }
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup viewGroup, final Context context, int type) {
            View view = null;
            if (type == GoodsBean.class.hashCode()) {
                if (getString(R.string.code_name).equals("baicai")){
                    view = LayoutInflater.from(context).inflate(R.layout.activity_goods_listitem, viewGroup, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.qq_goods_listitem, viewGroup, false);
                    view.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_shop_name).setVisibility(View.GONE);
                }

            }else if(type == TaoKeBean.class.hashCode()){
                if (getString(R.string.code_name).equals("baicai")) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_search_recommend_listitem,viewGroup, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.qq_search_recommend_listitem,viewGroup, false);
                    view.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_shop_name).setVisibility(View.GONE);
                }

            }else{
                return null;
            }
            return new RVBaseViewHolder(view){

                @Override
                public void onBindViewHolder(Object o) {
                    if(o instanceof GoodsBean){
                        final GoodsBean data = (GoodsBean)o;
                        if(data.getCut_money() > 0) {
                            if("天猫".equals(data.getShop_type())){
                                (( ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                            }else{
                                (( ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));

                            }
                            int corner = (int)getContext().getResources().getDimension(R.dimen.module_1_corner_radius);
                            Glide.with(context).load(data.getGoods_image()).transform(new GlideRoundTransform(getContext(),corner)).into(( ImageView) mView.findViewById(R.id.activity_classification_listitem_image));                       ;
                            ( (TextView) mView.findViewById(R.id.activity_classification_listitem_name)).setText(data.getGoods_name());
                            ( (TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setText(data.getCut_money() + "元券");
                            // Pattern with only optional digits and no grouping, so trailing zeros
                            // and a bare point are dropped: 12.50 gives "12.5" and 30.0 gives
                            // "30".
                            DecimalFormat df = new  DecimalFormat("###################.###########");
                            ( (TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(  df.format(data.getCoupons_money()));
                            (( TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + data.getGoods_insales());
                            TextView textView = (TextView) mView.findViewById(R.id.text_goods_price);
                            textView.setText("¥" + df.format(data.getGoods_price()));
                            // Marks the original price as struck through, next to the after-coupon
                            // price.
                            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            // Builds the rebate label. "满100减20" is cut before the first "减" to
                            // "满100全店通用". The com.lf.fanli package then replaces it with "收货返X元",
                            // and a qq code_name replaces it with "返X元"; the last matching check
                            // wins.
                            String lianmeng = data.getCoupons_denomination();
                            if(lianmeng.contains("减")){
                                lianmeng = lianmeng.substring(0,lianmeng.indexOf("减")) +"全店通用";
                            }
                            if(context.getPackageName().equals("com.lf.fanli")){
                                lianmeng = "收货返" + data.getRebate_money() + "元";
                            }
                            if(getString(R.string.code_name).equals("qq")){
                                lianmeng = "返"+data.getRebate_money()+"元";
                            }

                            ( (TextView) mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(lianmeng);
                            ( (TextView) mView.findViewById(R.id.tx_shop_name)).setText(data.getShop_name());
                            // Every bind of a "main" item uploads a show action. It is tagged
                            // rec_show with the recommendation request id when one is present, and
                            // plain show otherwise.
                            if(data.getFrom_where().equals("main")) {
                                UserAction userAction;
                                if(data.getRec_requestid() != null && data.getRec_requestid().length() > 0) {
                                    userAction = UploadManager.getInstance(getContext()).createUserAction(getContext(),data.getGoods_id(), "rec_show",data.getRec_requestid());
                                }else {
                                    userAction = UploadManager.getInstance(getContext()).createUserAction(getContext(),data.getGoods_id(), "show", "");
                                }
                                UploadManager.getInstance(getContext()).upload(getContext(), userAction);
                            }

                        }else{
                            // Recommend card: shows the price and the rebate amount, with no
                            // coupon or platform badge.
                            int corner = (int)getContext().getResources().getDimension(R.dimen.module_1_corner_radius);
                            Glide.with(context).load(data.getGoods_image()).transform(new GlideRoundTransform(getContext(),corner)).into(( ImageView) mView.findViewById(R.id.layout_search_recommend_listitem_image));
                            ((TextView)mView.findViewById(R.id.layout_search_recommend_listitem_name)).setText(data.getGoods_name());
                            ((TextView)mView.findViewById(R.id.layout_search_recommend_listitem_afterconpon)).setText(data.getGoods_price()+"");
                            ((TextView)mView.findViewById(R.id.layout_search_recommend_listitem_conpourebate)).setText(data.getRebate_money() + "元");
                            ((TextView)mView.findViewById(R.id.tx_shop_name)).setText( data.getShop_name());

                        }


                    }

                }
            };
        }

        @Override
        public RVBaseViewHolder getBaseViewHolder(ViewGroup viewGroup, Context context, int i) {
            // The adapter may ask for either holder method; both go through the same view-type
            // mapping.
            return getViewHolder(viewGroup,context,i);
        }

        @Override
        public void onItemClick(View view, Object o) {
            if(o instanceof GoodsBean){
                final GoodsBean data = (GoodsBean)o;
                // Event label is from_where + sort + "-" + filter, e.g. "main" + "num" + "-" +
                // "sale-city" gives "mainnum-sale-city".
                DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_click_coupon_cur),data.getFrom_where() + sort + "-" + filter);
                if(data.getCut_money() > 0) {
                    // The Umeng click event is sent only once the user has used the app for at
                    // least 2 days.
                    if(SoftwareData.getUserDays(getActivity()) >= 2){
                        MobclickAgent.onEvent(getActivity(),getActivity().getString(R.string.statistics_click_coupon),data.getFrom_where());
                    }
                    Intent intent = new Intent(getActivity(), AliSdkWebViewProxyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getActivity().getResources().getString(R.string.layout_taobaohtml_title));
                    // Coupon items hand the whole bean to the web activity as a fastjson string
                    // under "goods".
                    bundle.putString("goods", JSON.toJSONString(data));
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    // Click reporting mirrors the show reporting in bind: rec_click with the
                    // request id when one is present, click otherwise.
                    if(data.getFrom_where().equals("main")) {
                        UserAction userAction;
                        if(data.getRec_requestid() != null && data.getRec_requestid().length() > 0) {
                            userAction = UploadManager.getInstance(getContext()).createUserAction(getContext(),data.getGoods_id(), "rec_click",data.getRec_requestid());
                        }else {
                            userAction = UploadManager.getInstance(getContext()).createUserAction(getContext(),data.getGoods_id(), "click", "");
                        }
                        UploadManager.getInstance(getContext()).upload(getContext(), userAction);
                    }

                }else{

                    // Non-coupon items pass their fields one by one as strings, with istk and
                    // need_share both "0", instead of the JSON bean.
                    Intent intent = new Intent(getActivity(), AliSdkWebViewProxyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getActivity().getResources().getString(R.string.layout_taobaohtml_title));
                    bundle.putString("url", data.getGoods_link());
                    bundle.putString("goods_image",data.getGoods_image());
                    bundle.putString("goods_id",data.getGoods_id());
                    bundle.putString("goods_name",data.getGoods_name());
                    bundle.putString("tkRate",data.getRebate_money()+"");
                    bundle.putString("share_money",data.getShare_money()+"");
                    bundle.putString("from_where",data.getFrom_where());
                    bundle.putString("coupons_money",data.getCoupons_money()+"");
                    bundle.putString("zk_final_price",data.getGoods_price()+"");
                    bundle.putString("istk","0");
                    bundle.putString("need_share","0");

                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }

            }
        }
    }

    /**
     * Sort and filter labels, read in this class only when building the click event label.
     */
    private String sort = "";
    private String filter = "";
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // Paired with the unregisterReceiver call in onDestroy; registering and unregistering on
        // different lifecycle steps means onDestroy runs only after this has registered.
        getContext().registerReceiver(mBroadcastReceiver,intentFilter );
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_layout_simple_fenye_3,null);
        return view;
    }

    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        try {
            // Any failure skips the logging silently. This covers a non-grid layout manager, an
            // empty module list at get(0), and a missing from_where parameter, since
            // URLDecoder.decode throws on null.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Is -1 when nothing is visible; the check below then skips logging.
            int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
            RVBaseAdapter rvBaseAdapter = (RVBaseAdapter) recyclerView.getAdapter();
            // number of items shown before the coupon list
            int itemsBefore = 0;
            // Counting only happens when another module comes before the coupon module. Each
            // preceding module adds its data size, or 1 when it has no data list.
            if(!(rvBaseAdapter.mModules.get(0) instanceof GoodsFragment.CouponModule)) {
                for (RVModule rvModule : rvBaseAdapter.mModules) {
                    if (rvModule instanceof CouponModule) {
                        break;
                    } else {
                        if (rvModule.getDatas() != null) {
                            itemsBefore = itemsBefore + rvModule.getDatas().size();
                        }else {
                            itemsBefore++;
                        }

                    }
                }
            }
            if(firstPosition - itemsBefore >= 0) {
                // With firstPosition 10 and itemsBefore 3: (7 / 4 + 1) * 4 = 8. Positions 0 to 3 report
                // 4.
                int position = (((firstPosition - itemsBefore) / 4) + 1)*4;
                // The position is logged with the URL-decoded from_where parameter of the current
                // load.
                String fromWhere = URLDecoder.decode(getLoadParam().getParams().get("from_where"),"utf-8");
                // Both home activities log under the home-coupon event; any other host logs under
                // the generic coupon event.
                if(getContext() instanceof NewMainActivity) {
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_homecoupon_show_position), fromWhere + "-" + position);
                }else if(getContext() instanceof MyMainActivity){
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_homecoupon_show_position), fromWhere + "-" + position);
                }else {
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_coupon_show_position), fromWhere + "-" + position);
                }

            }
        }catch (Exception e){}


    }

    @Override
    protected FenYeMapLoader2 getLoader() {
        return NewGoodsSortFenyeLoader.getInstance(getContext());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam loadParam) {
        // A new CouponModule is built for each load parameter set.
        return new CouponModule(loadParam);
    }

    public void changeSort(String sort){

    }

    public void setSort(String sort){
        // Called by GoodsSortFragment.clickSort. "total_sales_des" arrives here as "num".
        this.sort = sort;
    }

    public void setFilter(String filter){
        // Called by GoodsSortFragment's filter receiver with labels such as "sale-selprice-city".
        this.filter = filter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true only when the IM conversation was opened. Other menu ids, and a user who is
        // not logged in (shown a toast), return false.
        boolean onClick = false;
        int itemId = item.getItemId();
        if (itemId == R.id.base) {
            if(UserManager.getInstance().isLogin()){
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                this.startActivity(intent);
                onClick = true;

            }else {
                Toast.makeText(getContext(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }

        }
        return onClick;
    }


    /**
     * Callback for the kind of goods currently shown: GoodsBean shows the host's sort bar,
     * TaoKeBean hides it.
     */
    public interface  GoodsListener{
        public void currentShowGoods(Object object);
    }


}
