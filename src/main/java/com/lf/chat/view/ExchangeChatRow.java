/*
 * Renders an exchange-order chat message by parsing its JSON content into an ExchangeDetailBean
 * and copying its status, image, product format, order time and fail reason into a recycled row.
 * Taps on this row do nothing.
 */
package com.lf.chat.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.exchange.bean.ExchangeDetailBean;
import com.lf.tools.comm.MsgBean;

import org.json.JSONObject;

public class ExchangeChatRow {
	/**
	 * A recycled convertView must carry the ViewHolder tag set here, since only a null view is
	 * inflated.
	 */
	public View getview(Context context, MsgBean msg, View convertView) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.chat_row_exchange,
					null);
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.msg_title);
			holder.iconImage = (ImageView) convertView
					.findViewById(com.my.m.R.id.image_icon);

			holder.nameTv = (TextView) convertView.findViewById(R.id.txt_name);

			holder.detailTv = (TextView) convertView
					.findViewById(R.id.txt_detail);

			holder.desTv = (TextView) convertView.findViewById(R.id.txt_des);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Parse or binding errors are printed and swallowed, so fields bound before the failure
		// keep new values while the rest keep whatever the recycled row showed.
		try {
			JSONObject js = new JSONObject(msg.getContent());
			ExchangeDetailBean bean = new ExchangeDetailBean(js);
			
			String status = bean.getStatus();
			holder.titleTV.setText(status);

			Glide.with(context).load(
					Uri.parse(bean.getImgUrl())).into(holder.iconImage);

			holder.nameTv.setText(bean.getProductFormat());

			holder.detailTv.setText(bean.getOrderTime());

			holder.desTv.setText(bean.getFailReason());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * No action is taken for a tap; always false.
	 */
	static public boolean msgClick(Context context, MsgBean msg) {
		return false;
	}

	public class ViewHolder {
		private TextView titleTV;
		private TextView desTv;
		private TextView detailTv;

		private TextView nameTv;
		private ImageView iconImage;

	}
}
