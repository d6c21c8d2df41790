/*
 * Builds a goods filter panel whose grids let the user pick service options, a price range, and a
 * city, then broadcasts the choices. Each grid is backed by a GoodsAttrsAdapter over
 * SaleAttributeVo items, and click handlers flip their isChecked flags before asking the adapter
 * to redraw. The region, city and province grids and the located-city label form one single-choice
 * group. clearSelectedCity keeps them mutually exclusive, and isLocationCityChecked marks the
 * label. The location-refresh button asks PermissionHelper for location permissions, spins an
 * icon, then starts Location2 and listens for its broadcast to update the label. The confirm
 * button runs select(), which turns the checked state and price fields into codes, analytics
 * events and a GOODS_FILTER_SELECTED broadcast.
 */
package com.lf.coupon.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.controler.tools.location.Location2;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.activity.PermissionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PermissionCallBack so a permission grant can continue the location refresh, and
 * OnClickListener to route the reset, confirm, all-cities, refresh and located-city buttons
 * through onClick.
 */
public class GoodsFilterFragment extends Fragment implements PermissionHelper.PermissionCallBack,View.OnClickListener{

    /**
     * Each adapter backs one grid and owns that grid's SaleAttributeVo list. cityAdapter and
     * provincesAdapter are created in onViewCreated but only receive items when the all-cities
     * section is expanded in openCity.
     */
    private GoodsAttrsAdapter serviceAdapter;
    private GoodsAttrsAdapter priceAdapter;
    private GoodsAttrsAdapter cityAdapter;
    private GoodsAttrsAdapter provincesAdapter;
    private GoodsAttrsAdapter curCityAdapter;


    /**
     * These labels are matched by exact text in select() to choose the filter code, so a changed
     * label there must also change here.
     */
    private String[] serviceStr = new String[] {"包邮","天猫","消费者保障","有券","海购"};
    /**
     * Each entry must be either "low~high" or a number followed by "以上". The price click handler
     * splits on these forms to fill the low and high fields.
     */
    private String[] priceSelectStr = new String[] {"0~24","24~285","285以上"};
    private String[] priceSelectStrDes = new String[] {"23%的选择","45%的选择","24%的选择"};
    private String[] curCitys = new String[]{"江苏","浙江","上海"};
    private String[] citys = new String[]{"北京","上海","广州","深圳","杭州","温州","宁波","南京","苏州","济南","青岛","大连","无锡","合肥","天津","长沙","武汉","郑州","石家庄","成都","重庆","西安","昆明","南宁","福州","厦门","南昌","东莞","沈阳","长春","哈尔滨"};
    private String[] provinces = new String[]{"安徽","福建","甘肃","广东","广西","贵州","海南","河北","河南","湖北","湖南","江苏","黑龙江","江西","吉林","辽宁","内蒙古","宁夏","青海","山东","山西","陕西","四川","西藏","新疆","云南","浙江","香港","澳门","台湾"};

    /**
     * Action of the broadcast sent by select(), carrying the extras "sale", "price_low",
     * "price_high" and "city".
     */
    public static final String GOODS_FILTER_SELECTED = "com.briroza.goods_filter_selected";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_filter,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses any address the Location2 singleton already holds, so the label is filled before a
        // refresh is requested.
        if(Location2.getInstance(getContext()).mAddress!=null){
            TextView name = (TextView) getView().findViewById(R.id.location_city_name);
            name.setText(Location2.getInstance(getContext()).mAddress.getSubAdminArea());
        }
        GridView serviceGrid = (GridView) getView().findViewById(R.id.sale_service);
        ArrayList<SaleAttributeVo> serviceList = new ArrayList<>();
        for (int i = 0;i<serviceStr.length;i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = serviceStr[i];
            // The coupon option starts checked on every view creation; resetSelect unchecks it
            // like the others.
            if(vo.value.equals("有券")){
                vo.isChecked = true;
            }
            serviceList.add(vo);
        }
        // Creating the city and province adapters here lets clearSelectedCity iterate them while
        // they are still empty, before openCity fills them.
        serviceAdapter = new GoodsAttrsAdapter(getContext());
        cityAdapter = new GoodsAttrsAdapter(getContext());
        provincesAdapter = new GoodsAttrsAdapter(getContext());
        serviceGrid.setAdapter(serviceAdapter);
        serviceAdapter.notifyDataSetChanged(true,serviceList);
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Service options allow several choices at once, so a click only toggles the
                // tapped item.
                serviceAdapter.getItem(position).isChecked = !serviceAdapter.getItem(position).isChecked;
                serviceAdapter.notifyDataSetChanged();
            }
        });

        GridView priceSelectGrid = (GridView) getView().findViewById(R.id.price_select);
        ArrayList<SaleAttributeVo> priceList = new ArrayList<>();
        for (int i = 0;i<priceSelectStr.length;i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = priceSelectStr[i];
            priceList.add(vo);
        }
        priceAdapter = new GoodsAttrsAdapter(getContext());
        priceSelectGrid.setAdapter(priceAdapter);
        priceAdapter.notifyDataSetChanged(true,priceList);
        priceSelectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Price presets are single-choice, and a checked preset writes its bounds into the
                // editable fields. Unchecking it clears both fields.
                priceAdapter.getItem(position).isChecked = !priceAdapter.getItem(position).isChecked;
                TextView lowPrice = (TextView) getView().findViewById(R.id.price_low);
                TextView highPrice = (TextView) getView().findViewById(R.id.price_high);
                if(priceAdapter.getItem(position).isChecked) {
                    // Worked example: "24~285" splits into low "24" and high "285", while "285以上"
                    // gives low "285" and an empty high.
                    if(priceAdapter.getItem(position).value.contains("~")) {
                        String[] textprice = priceAdapter.getItem(position).value.split("~");
                        lowPrice.setText(textprice[0]);
                        highPrice.setText(textprice[1]);
                    }else{
                        lowPrice.setText(priceAdapter.getItem(position).value.split("以上")[0]);
                        highPrice.setText("");
                    }
                }else{lowPrice.setText("");
                    highPrice.setText("");}

                // Runs after the toggle, so at most one preset stays checked and tapping the
                // checked one leaves none checked.
                for(int i =0;i<priceAdapter.getCount();i++){
                    if(i!=position){
                        priceAdapter.getItem(i).isChecked = false;
                    }
                }
                priceAdapter.notifyDataSetChanged();

            }
        });

        GridView curCityGrid = (GridView) getView().findViewById(R.id.cur_city_grid);
        ArrayList<SaleAttributeVo> curCityList = new ArrayList<>();
        for (int i = 0;i<curCitys.length;i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = curCitys[i];
            curCityList.add(vo);
        }
        curCityAdapter = new GoodsAttrsAdapter(getContext());
        curCityGrid.setAdapter(curCityAdapter);
        curCityAdapter.notifyDataSetChanged(true,curCityList);
        curCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Toggles the tapped region. clearSelectedCity(1) then unchecks the city and
                // province grids and drops the located-city highlight.
                curCityAdapter.getItem(position).isChecked = !curCityAdapter.getItem(position).isChecked;
                for(int i =0;i<priceAdapter.getCount();i++){
                    if(i!=position){
                        curCityAdapter.getItem(i).isChecked = false;
                    }
                }
                curCityAdapter.notifyDataSetChanged();
                clearSelectedCity(1);
            }
        });

        // Wires the five buttons to onClick, which dispatches on view id.
        getView().findViewById(R.id.tv_all_city).setOnClickListener(this);
        getView().findViewById(R.id.refresh_location).setOnClickListener(this);
        getView().findViewById(R.id.filter_reset).setOnClickListener(this);
        getView().findViewById(R.id.filter_sure).setOnClickListener(this);
        getView().findViewById(R.id.layout_city_name).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.filter_reset) {
            resetSelect();
        }else if(view.getId()==R.id.tv_all_city){
            openCity();
        }else if(view.getId()==R.id.refresh_location) {
            // Asks for both coarse and fine location. The refresh continues in onGetPermissions
            // only when they are granted.
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            PermissionHelper.requestPermissions(getContext(), permissions, this);
        }else if(view.getId()==R.id.filter_sure){
            select();
        }else if(view.getId()==R.id.layout_city_name){
            // Type 0 clears all three grids but leaves the location flag, which is toggled and
            // restyled right after.
            clearSelectedCity(0);
            isLocationCityChecked = !isLocationCityChecked;
            TextView cityText = (TextView) getView().findViewById(R.id.location_city_name);
           if(isLocationCityChecked) {
               getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.exchange_item_selected_bg);
               cityText.setTextColor(getContext().getResources().getColor(R.color.module_1));
               getView().findViewById(R.id.image_city_name).setBackgroundResource(R.drawable.location_light_white);
           }else{
               getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.sale_filter_item_bg);
               cityText.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
               getView().findViewById(R.id.image_city_name).setBackgroundResource(R.drawable.location_light);
           }

        }
    }

    /**
     * True when the located city label is the chosen city. select() reads it first, and a grid
     * pick or resetSelect sets it false.
     */
    private boolean isLocationCityChecked = false;

    /**
     * Tracks whether mBroadcastReceiver is registered, so location() registers it only once and
     * onDestroyView unregisters it only when needed.
     */
    private boolean isBroadcastInit = false;

    /**
     * The receiver is registered once per view, guarded by isBroadcastInit, while a new location
     * request starts on every refresh.
     */
    private void location(){
        if(!isBroadcastInit) {
            IntentFilter intentFilter = new IntentFilter(Location2.getInstance(getContext()).getAction());
            getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
            isBroadcastInit = true;
        }
        Location2.getInstance(getContext()).start();
    }


    /**
     * Refreshes the located city label each time Location2 broadcasts its action.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the address from the Location2 singleton rather than from the intent, and does
            // nothing when no address is known yet.
            if (Location2.getInstance(context).mAddress != null) {
                TextView name = (TextView) getView().findViewById(R.id.location_city_name);
                name.setText(Location2.getInstance(context).mAddress.getSubAdminArea());
            }
        }
    };

    /**
     * Runs the delayed location start posted by onGetPermissions.
     */
    private Handler mHandler = new Handler();
    /**
     * Toggles the all-cities section; the tv_city visibility serves as the expanded flag and the
     * arrow in the button text follows it.
     */
    private void openCity(){
        View tvCity = getView().findViewById(R.id.tv_city);
        if(tvCity.getVisibility()==View.VISIBLE){
            getView().findViewById(R.id.tv_city).setVisibility(View.GONE);
            getView().findViewById(R.id.city_grid).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_provinces).setVisibility(View.GONE);
            getView().findViewById(R.id.provinces_grid).setVisibility(View.GONE);
            ((TextView)getView().findViewById(R.id.tv_all_city)).setText("▽ 所有城市");
        }else {
            ((TextView)(getView().findViewById(R.id.tv_all_city))).setText("△ 所有城市");
            getView().findViewById(R.id.tv_city).setVisibility(View.VISIBLE);
            GridView cityGrid = (GridView) getView().findViewById(R.id.city_grid);
            cityGrid.setVisibility(View.VISIBLE);
            // The lists are rebuilt with fresh, unchecked items on every expansion, so a city or
            // province picked before collapsing is lost on reopening. While collapsed, the
            // adapters keep their checked items and select() still reads them.
            ArrayList<SaleAttributeVo> cityList = new ArrayList<>();
            for (int i = 0; i < citys.length; i++) {
                SaleAttributeVo vo = new SaleAttributeVo();
                vo.value = citys[i];
                cityList.add(vo);
            }
            cityGrid.setAdapter(cityAdapter);
            cityAdapter.notifyDataSetChanged(true, cityList);
            cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Single-choice toggle within the city grid, then clearSelectedCity(2) clears
                    // the region and province grids and the located-city highlight.
                    cityAdapter.getItem(position).isChecked = !cityAdapter.getItem(position).isChecked;
                    for(int i =0;i<cityAdapter.getCount();i++){
                        if(i!=position){
                            cityAdapter.getItem(i).isChecked = false;
                        }
                    }
                    cityAdapter.notifyDataSetChanged();
                    clearSelectedCity(2);
                }
            });

            getView().findViewById(R.id.tv_provinces).setVisibility(View.VISIBLE);
            GridView provincesGrid = (GridView) getView().findViewById(R.id.provinces_grid);
            provincesGrid.setVisibility(View.VISIBLE);

            ArrayList<SaleAttributeVo> provinceList = new ArrayList<>();
            for (int i = 0; i < provinces.length; i++) {
                SaleAttributeVo vo = new SaleAttributeVo();
                vo.value = provinces[i];
                provinceList.add(vo);
            }
            provincesGrid.setAdapter(provincesAdapter);
            provincesAdapter.notifyDataSetChanged(true, provinceList);
            provincesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Same single-choice rule for provinces, with clearSelectedCity(3) clearing
                    // the other city sources.
                    provincesAdapter.getItem(position).isChecked = !provincesAdapter.getItem(position).isChecked;
                    for(int i =0;i<provincesAdapter.getCount();i++){
                        if(i!=position){
                            provincesAdapter.getItem(i).isChecked = false;
                        }
                    }
                    provincesAdapter.notifyDataSetChanged();
                    clearSelectedCity(3);
                }
            });
        }
    }

    // type: 1 region grid, 2 city grid, 3 province grid, 0 none; clears every group except the given one
    private void clearSelectedCity(int type){
        // No null check is needed for curCityAdapter because onViewCreated always creates it.
        if(type!=1) {
            for (int i = 0; i < curCityAdapter.getCount(); i++) {
                curCityAdapter.getItem(i).isChecked = false;
            }
            curCityAdapter.notifyDataSetChanged();
        }
        if(type!=2) {
            if(cityAdapter!=null) {
                for (int i = 0; i < cityAdapter.getCount(); i++) {
                    cityAdapter.getItem(i).isChecked = false;
                }
                cityAdapter.notifyDataSetChanged();
            }

        }
        if(type!=3) {
            if(provincesAdapter!=null) {
                for (int i = 0; i < provincesAdapter.getCount(); i++) {
                    provincesAdapter.getItem(i).isChecked = false;
                }
                provincesAdapter.notifyDataSetChanged();
            }
        }
        // A grid pick replaces the located city, so its flag and styling are reset here. Type 0
        // leaves both to the caller.
        if(type==1 || type ==2 || type ==3){
            TextView cityText = (TextView) getView().findViewById(R.id.location_city_name);
            isLocationCityChecked = false;
            getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.sale_filter_item_bg);
            getView().findViewById(R.id.image_city_name).setBackgroundResource(R.drawable.location_light);
            cityText.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
        }

    }

    /**
     * Clears service and price choices, including the preselected coupon and any typed prices. It
     * then clears the located city and every city grid through clearSelectedCity(0), but does not
     * collapse the all-cities section.
     */
    private void resetSelect(){
        for(int i =0;i<serviceAdapter.getCount();i++){
            serviceAdapter.getItem(i).isChecked = false;
        }
        serviceAdapter.notifyDataSetChanged();
        TextView lowPrice = (TextView) getView().findViewById(R.id.price_low);
        TextView highPrice = (TextView) getView().findViewById(R.id.price_high);
        lowPrice.setText("");
        highPrice.setText("");
        for(int i =0;i<priceAdapter.getCount();i++){
            priceAdapter.getItem(i).isChecked = false;
        }
        priceAdapter.notifyDataSetChanged();
        isLocationCityChecked = false;
        getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.sale_filter_item_bg);
        getView().findViewById(R.id.image_city_name).setBackgroundResource(R.drawable.location_light);
        ((TextView) getView().findViewById(R.id.location_city_name)).setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
        clearSelectedCity(0);
    }

    /**
     * Gathers the current choices into a broadcast, logging one analytics event per chosen service
     * and one each for price and city when set.
     */
    private void select(){
        // Collects one code per checked service, each followed by a comma. For example, Tmall and
        // coupon checked give "is_tmall,has_coupon,", and nothing checked gives "".
        String sale = "";
        for(int i =0;i<serviceAdapter.getCount();i++){
            if(serviceAdapter.getItem(i).isChecked){
                String name = serviceAdapter.getItem(i).value;
                if(name.equals("包邮")){
                    sale += "need_free_shipment,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"free_shipment");
                }else if(name.equals("天猫")){
                    sale += "is_tmall,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"tmall");
                }else if(name.equals("消费者保障")){
                    sale += "need_prepay,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"prepay");
                }else if(name.equals("有券")){
                    sale += "has_coupon,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"coupon");
                }else if(name.equals("海购")){
                    sale += "is_overseas,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"overseas");
                }
            }
        }

        TextView lowPrice = (TextView) getView().findViewById(R.id.price_low);
        TextView highPrice = (TextView) getView().findViewById(R.id.price_high);
        // Both fields empty yield "~", so a length above 1 means at least one bound was given.
        // "285~" comes from the last preset, and any other text, such as "10~50", is logged as
        // "input".
        String price = lowPrice.getText()+"~"+highPrice.getText();
        if(price.length()>1) {
            if(price.equals("0~24")||price.equals("24~285")||price.equals("285~")){
                DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),price);
            }else{
                DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"input");
            }
        }

        String city ="";
        // City priority is the located label, then the region grid, then the city grid, then the
        // province grid. A later source is read only while city is still empty.
        if(isLocationCityChecked){
            city = ((TextView) getView().findViewById(R.id.location_city_name)).getText().toString();
            DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"cur_city");
        }else {
            // Keeps the last checked item, though the single-choice handlers leave at most one
            // checked per grid.
            for (int i = 0; i < curCityAdapter.getCount(); i++) {
                if (curCityAdapter.getItem(i).isChecked) {
                    city = curCityAdapter.getItem(i).value;
                }
            }
            if (city.length() == 0 && cityAdapter != null) {
                for (int i = 0; i < cityAdapter.getCount(); i++) {
                    if (cityAdapter.getItem(i).isChecked) {
                        city = cityAdapter.getItem(i).value;
                    }
                }
            }
            if(city.length()==0 && provincesAdapter!=null){
                for (int i = 0; i < provincesAdapter.getCount(); i++) {
                    if (provincesAdapter.getItem(i).isChecked) {
                        city = provincesAdapter.getItem(i).value;
                    }
                }
            }

            if(city.length()>0){
                DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_goods_filter_click),"select_city");
            }
        }

        // Prices are sent as the raw field text, so an empty bound arrives as "", and the city may
        // also be "".
        Intent i = new Intent();
        i.setAction(GOODS_FILTER_SELECTED);
        i.putExtra("sale",sale);
        i.putExtra("price_low",""+lowPrice.getText());
        i.putExtra("price_high",""+highPrice.getText());
        i.putExtra("city",city);
        getContext().sendBroadcast(i);
    }


    /**
     * Grid adapter over a replaceable SaleAttributeVo list. Callers change isChecked on items from
     * getItem and then call notifyDataSetChanged to restyle the cells.
     */
    class GoodsAttrsAdapter extends BaseAdapter {
        private List<SaleAttributeVo> data = new ArrayList<>();
        private Context context;

        public GoodsAttrsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public SaleAttributeVo getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position,  View v, ViewGroup parent) {
            // Reuses recycled cells through the MyView holder stored as the view tag, avoiding
            // repeated findViewById calls.
            MyView myView ;
            if(v==null){
                myView = new MyView();
                v = View.inflate(context, R.layout.item_goods_attrs,null);
                myView.attr = (TextView) v.findViewById(R.id.attr_name);
                myView.attrLayout = (LinearLayout) v.findViewById(R.id.attr_layout);
                myView.attrDes = (TextView) v.findViewById(R.id.attr_des);
                v.setTag(myView);
            }else{
                myView = (MyView) v.getTag();
            }

            myView.attr.setText(data.get(position).value);

            // The description line is made visible only for items with a non-empty value2.
            if(data.get(position).value2!=null && data.get(position).value2.length()>0){
                myView.attrDes.setText(data.get(position).value2);
                myView.attrDes.setVisibility(View.VISIBLE);
            }

            // Checked items get the selected background and module_1 colour; getContext() here is
            // the enclosing fragment's.
            if(data.get(position).isChecked){
                myView.attrLayout.setBackgroundResource(R.drawable.exchange_item_selected_bg);
                myView.attr.setTextColor(getContext().getResources().getColor(R.color.module_1));
                myView.attrDes.setTextColor(getContext().getResources().getColor(R.color.module_1));
            }else{
                myView.attrLayout.setBackgroundResource(R.drawable.sale_filter_item_bg);
                myView.attr.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
                myView.attrDes.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
            }
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Null or empty input is ignored and the previous items remain. With isUnfold true all
         * items are copied; with false only the first three are kept, so the list then needs at
         * least three entries. Every call in this fragment passes true.
         */
        public void notifyDataSetChanged(boolean isUnfold,List<SaleAttributeVo> tempData ) {
            if ( tempData == null || tempData.size() == 0 ) {
                return ;
            }
            data.clear();
            if ( isUnfold){
                data.addAll(tempData);
            }else {
                data.add(tempData.get(0));
                data.add(tempData.get(1));
                data.add(tempData.get(2));
            }
            notifyDataSetChanged();
        }

        class MyView {
            public TextView attr;
            public TextView attrDes;
            public LinearLayout attrLayout;
        }

    }

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {
        ImageView refreshImage = (ImageView) getView().findViewById(R.id.refresh_location_image);
        // Spins the refresh icon twice (720 degrees) about its centre over 1000 ms. The location
        // start is delayed by the same 1000 ms so it begins as the spin ends.
        RotateAnimation animation = new RotateAnimation(0,720, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(1000);
        refreshImage.startAnimation(animation);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                location();
            }
        },1000);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending location start needs this view and its activity; the receiver is registered
        // anew by the next refresh.
        mHandler.removeCallbacksAndMessages(null);
        if (isBroadcastInit) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            isBroadcastInit = false;
        }
    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {

    }

    /**
     * Grid item: value is the label shown and matched in select(), isChecked drives selection and
     * styling, and value2 is an optional description line.
     */
    class SaleAttributeVo implements Serializable{
        public String value ;
        public boolean isChecked;
        public String value2 ;
        public String goods;
        public String goodsAndValId;
    }
}
