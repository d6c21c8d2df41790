/*
 * Renders a rebate-record chat message, choosing the title and description from the record's
 * order_status and is_true values, then showing the first auction item's picture and title. Only a
 * finished rebate shows the rebate_money amount; every other state shows a description line
 * instead. The picture URL is built by joining the content's icon_url with the item's picture
 * path.
 */
package com.lf.chat.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.tools.comm.MsgBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebateChatRow {
	/**
	 * Only a null convertView is inflated; a recycled one must carry this class's ViewHolder tag.
	 */
	public View getview(Context context, MsgBean msg, View convertView) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.chat_row_rebate, null);
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.msg_title);
			holder.iconImage = (ImageView) convertView
					.findViewById(com.my.m.R.id.image_icon);

			holder.nameTv = (TextView) convertView.findViewById(R.id.txt_name);

			holder.desNameTv = (TextView) convertView
					.findViewById(R.id.txt_des_name);
			holder.detailTv = (TextView) convertView.findViewById(R.id.txt_des);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONObject js = new JSONObject(msg.getContent());
			RebateRecord bean = new RebateRecord(js);

			// Defaults: the title stays this literal and the description empty unless a branch
			// below replaces them, so an unlisted status such as 1 keeps both.
			String descript = "";
			String line_statu = "返利失败";
			boolean isfinish = false;
			// Status 2: is_true 2 gives the no-order text under the default title; otherwise the
			// wait-rebate title with the compare-order text for 0 and the waiting text for any
			// other value.
			if (bean.getOrder_status() == 2) {

				if (bean.getIs_true() == 2) {

					descript = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);

				} else {
					line_statu = context.getString(R.string.fragment_rebate_tab_waitrebate);
					if (bean.getIs_true() == 0) {

						descript = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
					} else {
						descript = context
								.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
					}
				}

			} else if (bean.getOrder_status() == 6) {

				// With status 6, a null or empty msg_id marks the rebate finished whatever is_true
				// is. With a msg_id, is_true 2 and 0 give the same texts as status 2 under the
				// default title, and any other value also finishes; e.g. msg_id "a", is_true 1
				// shows the amount.
				if (bean.getMsg_id() == null || bean.getMsg_id().length() <= 0) {
					line_statu = "返利收益已到账";
					isfinish = true;
					descript = context
							.getString(R.string.fragment_rebate_tab_rebatedone);

				} else {
					if (bean.getIs_true() == 2) {

						descript = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);

					} else {
						if (bean.getIs_true() == 0) {

							descript = context
									.getString(R.string.fragment_rebate_tab_child_compare_order_text);
						} else {
							line_statu = "返利收益已到账";
							isfinish = true;
							descript = context
									.getString(R.string.fragment_rebate_tab_rebatedone);
						}
					}
				}

			} else if (bean.getOrder_status() == 7) {

				// Status 7 follows the status 2 rules but uses the wait-pay title.
				if (bean.getIs_true() == 2) {

					descript = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);

				} else {
					line_statu = context.getString(R.string.fragment_rebate_tab_waitpay);
					if (bean.getIs_true() == 0) {

						descript = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
					} else {
						descript = context
								.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
					}
				}

			} else if (bean.getOrder_status() == 4
					|| bean.getOrder_status() == 8) {
				// Statuses 4 and 8 set only the cancel description; the title keeps its default.
				descript = context
						.getString(R.string.layout_rebate_canceldes);
			}

			holder.titleTV.setText(line_statu);

			// auction_infos holds a JSON array as a string, so it is parsed again; an empty array
			// throws here, after the title is already set.
			String string_auction_infos = js.getString("auction_infos");

			JSONArray auction_infos = new JSONArray(string_auction_infos);

			JSONObject auction_infos_item = auction_infos.getJSONObject(0);

			Glide.with(context)
					.load(Uri.parse(js.getString("icon_url") + auction_infos_item.getString("auction_pict_url")))
					.into(holder.iconImage);

			holder.nameTv.setText(auction_infos_item.getString("auction_title"));

			// Both branches set detailTv's visibility because the row is recycled and may have
			// been hidden or shown before.
			if (isfinish) {
				holder.desNameTv.setText("返利金额");
				holder.detailTv.setVisibility(View.VISIBLE);
				holder.detailTv.setText(js.getString("rebate_money") + "元");
			} else {
				holder.desNameTv.setText(descript);
				holder.detailTv.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static public boolean msgClick(Context context, MsgBean msg) {
		return false;
	}

	public class ViewHolder {
		TextView titleTV;

		TextView nameTv;
		ImageView iconImage;
		TextView desNameTv;
		TextView detailTv;
	}
}
