/*
 * Renders a coupon chat message from the "data" object in its JSON content: goods name, cut money,
 * rebate amount and the validity period reformatted as two dates. Views are looked up by id name
 * through App.id rather than R constants. A tap opens an androidcoupon URI built from the raw
 * message content.
 */
package com.lf.chat.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tools.comm.MsgBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ShopDetailChatRow {
	/**
	 * Only a null convertView is inflated; a recycled one must already carry this class's
	 * ViewHolder tag.
	 */
	public View getview(Context context, MsgBean msg, View convertView) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.chat_row_shop_detail,
					null);
			holder.shopDetail = (TextView) convertView.findViewById(App
					.id("tv_name_quan"));

			holder.mCouponPriceText = (TextView) convertView.findViewById(App
					.id("layout_taobaohtml_coupon_money"));

			holder.mCouponrebate = (TextView) convertView.findViewById(App
					.id("layout_taobaohtml_coupon_rebate"));

			holder.mCouponTime = (TextView) convertView.findViewById(App
					.id("layout_taobaohtml_coupon_useduration"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONObject js = new JSONObject(msg.getContent());
			// The cast needs "data" to be a JSON object; any other type throws and is caught
			// below.
			JSONObject dataJs = (JSONObject) js.get("data");

			holder.shopDetail.setText(dataJs.getString("goods_name"));

			holder.mCouponPriceText.setText(dataJs.getString("cut_money"));

			holder.mCouponrebate.setText(App
					.string("layout_taobaohtml_coupon_rebate")
					+ dataJs.getString("rebate_money") + "元");

			// Input times carry the date directly followed by the time with a literal ".0" suffix;
			// they are shown as yyyy.MM.dd. A parse failure leaves the period text unchanged while
			// the fields above are already filled.
			SimpleDateFormat originalsdf = new SimpleDateFormat(
					"yyyy-MM-ddHH:mm:ss.0");

			SimpleDateFormat changesdf = new SimpleDateFormat("yyyy.MM.dd");

			Date startDate = originalsdf.parse(dataJs.getString("start_time"));

			Date endtDate = originalsdf.parse(dataJs.getString("end_time"));

			holder.mCouponTime.setText("使用期限: " + changesdf.format(startDate)
					+ "-" + changesdf.format(endtDate));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Unlike getview, the content is not parsed as JSON here; the whole string follows the scheme
	 * and "://". Always returns false.
	 */
	static public boolean msgClick(Context context, MsgBean msg) {
		Intent directJump = new Intent(Intent.ACTION_VIEW);
		directJump.addCategory(Intent.CATEGORY_DEFAULT);
		directJump.setData(Uri.parse("androidcoupon" + "://" +
				msg.getContent()));
		context.startActivity(directJump);
		return false;
	}

	public class ViewHolder {
		private TextView shopDetail;

		private TextView mCouponPriceText;
		private TextView mCouponrebate;
		private TextView mCouponTime;

	}
}
