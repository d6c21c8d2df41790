/*
 * A paged GoodsBean loader over the same search request as the clipboard loader, with a
 * server-driven refresh time set when it is constructed. onParseBean returns null for an item
 * whose coupons_money is negative and otherwise maps the JSON with fastjson. A shared instance
 * lives until release clears it. Unlike the clipboard loader, the constructor is public, so
 * instances can also be created outside getInstance.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGoodsSortFenyeLoader extends FenYeMapLoader2<GoodsBean> {
    private static NewGoodsSortFenyeLoader mNewGoodsSortFenyeLoader;
    private Context mContext;

    public NewGoodsSortFenyeLoader(Context context) {
        super(context);
        mContext = context;
        // 设置自动更新时间
        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Server);

        setRefreshTime(netRefreshBean);
    }

    public static NewGoodsSortFenyeLoader getInstance(Context context) {
        if (mNewGoodsSortFenyeLoader == null) {
            // getInstance passes the application context; direct construction stores whatever
            // context is given.
            mNewGoodsSortFenyeLoader = new NewGoodsSortFenyeLoader(context.getApplicationContext());
        }
        return mNewGoodsSortFenyeLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getNewGoodsTask(mContext);
    }

    /** 页面的序号字段，不同的接口需要处理 */
    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    /** 页面的单页数量，不同的接口需要处理 */
    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    public GoodsBean onParseBean(JSONObject jobj) {
        try {
            // getDouble throws when coupons_money is absent or not numeric. That is only logged
            // and the item is still parsed, so only a present negative value makes this return
            // null.
            if (jobj.getDouble("coupons_money") < 0) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSON.parseObject(jobj.toString(), GoodsBean.class);
    }

    /**
     * True when calculateCoupons finds the price below the coupon's spending threshold.
     */
    private boolean filter(GoodsBean goodBean) {
        return calculateCoupons(goodBean) == null;
    }

    /**
     * 计算优惠券面值
     * 
     * @param goodBean
     * @return
     */
    private String calculateCoupons(GoodsBean goodBean) {
        // 满100减17元
        int manIndex = goodBean.getCoupons_denomination().indexOf("满");
        // For "满100元减17元": 满 is at 0, the first 元 at 4, 减 at 5 and the last 元 at 8, so man is
        // "100" and jian is "17". The result is "17" when goods_price is at least 100, otherwise
        // null.
        int yuanIndex = goodBean.getCoupons_denomination().indexOf("元");
        int jianIndex = goodBean.getCoupons_denomination().indexOf("减");
        int lastyuanIndex = goodBean.getCoupons_denomination().lastIndexOf("元");

        String man = goodBean.getCoupons_denomination().substring(manIndex + 1, yuanIndex);
        String jian = goodBean.getCoupons_denomination().substring(jianIndex + 1,
                lastyuanIndex);

        double goods_price = goodBean.getGoods_price();
        String result = null;
        // The text between 满 and the first 元 must parse as a number; otherwise Double.valueOf
        // throws NumberFormatException.
        if (goods_price >= Double.valueOf(man)) {
            result = jian;
        }
        return result;
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        mNewGoodsSortFenyeLoader = null;
    }
}
