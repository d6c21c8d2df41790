/*
 * Builds the card that shows one goods lookup result, or a plain no-result card. getView reads a
 * GoodsBean and picks one of four layouts: whether the bean has a positive cut money (coupon) or
 * not (rebate), and whether exactly one result was found. A click opens a web proxy screen for a
 * single result, or a goods list screen rebuilt from the search parameters for several, then calls
 * the registered CouponClickListener. setTKl and setCouponClickListener must be called before
 * getView for their values to take effect.
 */
package com.lf.coupon.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.goods.GoodsBean;

import java.net.URLDecoder;

public class FindResultCouponView {
	private Context mContext;
	private String mTKL;
	private CouponClickListener mCouponClickListener;

	public FindResultCouponView(Context context) {
		mContext = context;
	}

	/**
	 * object must be a GoodsBean, or the cast throws ClassCastException. couponLp is only read on
	 * click when resultCount is not 1.
	 */
	public View getView(final Object object, final int resultCount, final LoadParam couponLp) {
		// Inflated with no parent, so the caller adds the returned view to its own container; the
		// root's layout parameters only apply once it is attached.
		View mainView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_result, null);
		GoodsBean beanFound = (GoodsBean) object;
		String imageUrl = beanFound.getGoods_image();
		String name = beanFound.getGoods_name();
		String resultText = "";
		// A cut money of zero or less means no coupon, so the rebate layout is used: 0 gives the
		// rebate branch, 5 gives the coupon branch showing "5元券".
		boolean istaoke = beanFound.getCut_money() > 0 ? false : true;
		ImageView imageView = (ImageView) mainView.findViewById(R.id.dialog_clipboard_search_image);
		Glide.with(mContext).load(imageUrl).into(imageView);
		TextView nameTv = (TextView) mainView.findViewById(App.id("dialog_clipboard_search_name"));
		nameTv.setText(name);
		// The format is filled with the result count and a label chosen per branch.
		String formatRes = mContext.getResources().getString(R.string.dialog_clipboard_search_resultcount);
		TextView tvCount = (TextView) mainView.findViewById(App.id("dialog_clipboard_search_resultcount"));
		if (istaoke) {
			// For one rebate result, only the rebate line is shown, with the count and price rows
			// hidden.
			if (resultCount == 1) {
				String profit = beanFound.getRebate_money() + "";
				tvCount.setVisibility(View.GONE);
				mainView.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
				mainView.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.VISIBLE);
				((TextView) mainView.findViewById(R.id.layout_search_recommend_listitem_conpourebate))
						.setText(profit + App.string("activity_goods_listitem_couponrebate"));
			} else {
				String label = App.string("dialog_clipboard_search_resultrebate");
				// For several results, only the count line is shown, labelled as rebate results.
				resultText = String.format(formatRes, resultCount, label);
				tvCount.setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
				mainView.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.GONE);
			}
			// mTKL is whatever setTKl stored before this call, or null if it was never set.
			showAutoSearchCoupon(mainView, mTKL);
		} else {
			// For one coupon result, the price row shows the coupon value and the denomination
			// text; the count and rebate lines are hidden.
			if (resultCount == 1) {
				tvCount.setVisibility(View.GONE);
				mainView.findViewById(R.id.dialog_layout_price).setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.GONE);
				((TextView) mainView.findViewById(R.id.activity_goods_listitem_conpouprice))
						.setText(beanFound.getCut_money() + "元券");
				((TextView) mainView.findViewById(R.id.activity_goods_listitem_conpourebate))
						.setText(beanFound.getCoupons_denomination());
			} else {
				tvCount.setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
				mainView.findViewById(R.id.layout_search_recommend_listitem_conpourebate).setVisibility(View.GONE);
				String label = App.string("dialog_clipboard_search_resultcoupon");
				resultText = String.format(formatRes, resultCount, label);
			}
		}
		// resultText stays empty in the single-result branches, where tvCount is already hidden.
		tvCount.setText(resultText);

		// 点击查看返利返利
		mainView.findViewById(App.id("layout_main")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// object and resultCount are the values captured when getView ran, not values read
				// at click time.
				if (resultCount == 1) {
					GoodsBean bean = (GoodsBean) object;
					// A coupon item is sent whole as JSON under "goods"; a rebate item is sent as
					// separate string extras.
					if (bean.getCut_money() > 0) {
						Intent intent = new Intent(mContext, AliSdkWebViewProxyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("goods", JSON.toJSONString(bean));
						bundle.putString("title", mContext.getResources()
								.getString(R.string.layout_taobaohtml_title));
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, AliSdkWebViewProxyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", mContext.getResources()
								.getString(R.string.layout_taobaohtml_title));
						bundle.putString("goods_image", bean.getGoods_image());
						bundle.putString("goods_id", bean.getGoods_id());
						bundle.putString("goods_name", bean.getGoods_name());
						bundle.putString("tkRate", "" + bean.getRebate_money());
						bundle.putString("from_where", bean.getFrom_where());
						bundle.putString("share_money", "" + bean.getShare_money());
						// For example, a price of 100 and a rebate of 12.5 give "87.5".
						double zk_final_price = bean.getGoods_price() - bean.getRebate_money();// 券后价
						bundle.putString("zk_final_price", "" + zk_final_price);
						bundle.putString("istk", "0");
						bundle.putString("need_share", "0");
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(mContext, GoodsActivity.class);
					// couponLp must not be null here. Each search parameter is URL-decoded before
					// it is passed on, and a missing or empty one is left out of the intent.
					String word = couponLp.getParams().get("word");
					if (word != null && word.length() > 0) {
						intent.putExtra("word", URLDecoder.decode(word));
					}
					intent.putExtra("title", "已为您搜索到以下商品");
					String fromwhere = couponLp.getParams().get("from_where");
					if (fromwhere != null && fromwhere.length() > 0) {
						intent.putExtra("fromwhere", URLDecoder.decode(fromwhere));
					}
					String tkl = couponLp.getParams().get("search_tkl");
					if (tkl != null && tkl.length() > 0) {
						intent.putExtra("search_tkl", URLDecoder.decode(tkl));
					}
					mContext.startActivity(intent);
				}
				// The listener runs after the new screen is started, in every branch.
				if (mCouponClickListener != null) {
					mCouponClickListener.onClick();
				}
			}
		});
		return mainView;
	}

	private void showAutoSearchCoupon(View mainView, String tkl) {
	}

	/**
	 * Reuses the name text id to show the message on the empty-result layout.
	 */
	public View getNoResultView(String text) {
		View mainView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_null_result, null);
		TextView nameTv = (TextView) mainView.findViewById(App.id("dialog_clipboard_search_name"));
		nameTv.setText(text);
		return mainView;
	}

	public void setTKl(String tkl) {
		mTKL = tkl;
	}

	public void setCouponClickListener(CouponClickListener mCouponClickListener) {
		this.mCouponClickListener = mCouponClickListener;
	}

	public static abstract class CouponClickListener {
		public abstract void onClick();
	}

}
