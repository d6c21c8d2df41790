/*
 * Builds a chat list row for a message whose content is JSON holding an image URL and a text, and
 * turns a tap on that row into an Android Intent. getview reuses a passed-in row through the
 * ViewHolder stored as its tag, or inflates and tags a new one. msgClick reads the "intent" field
 * of the same content and hands it to createIntent, which maps JSON fields onto an Intent.
 */
package com.lf.chat.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.coupon.R;
import com.lf.entry.ParseableIntent;
import com.lf.tools.comm.MsgBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActicityChatRow {
	/**
	 * Inflates and tags a row only when convertView is null; a recycled view must carry a
	 * ViewHolder set by this method, or the cast fails.
	 */
	public View getview(Context context, MsgBean msg, View convertView) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.chat_row_activity,
					null);
			holder.image = (ImageView) convertView.findViewById(com.my.m.R.id.image_icon);
			holder.desTv = (TextView) convertView.findViewById(R.id.msg_title);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bad JSON or a missing "image" or "text" key is printed and swallowed, so the row is
		// still returned and may keep text from its previous use.
		try {
			JSONObject js = new JSONObject(msg.getContent());

			Glide.with(context).load(
					Uri.parse(js.getString("image"))).into(holder.image);

			holder.desTv.setText(js.getString("text"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns false whether the activity started or not; parse and start failures are only
	 * printed.
	 */
	static public boolean msgClick(Context context, MsgBean msg) {
		try {
			JSONObject js = new JSONObject(msg.getContent());
			Intent intent = createIntent(js.getString("intent"));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Optional keys are read with a null default, so absent package, class, action, data and type
	 * leave those parts unset. For example
	 * {"package":"p","class":"p.A","extra":[{"key":"k","value":"v"}]} gives component p/p.A with
	 * string extra k=v.
	 */
	public static Intent createIntent(String intentData) throws Exception {
		JSONObjectTool intentJson = new JSONObjectTool(intentData);
		Intent intent = new ParseableIntent();
		String packageName = intentJson.getString("package", null);
		intent.setPackage(packageName);
		String className = intentJson.getString("class", null);
		if (null != className) {
			if (null != intent.getPackage() && !"".equals(intent)) {
				intent.setClassName(intent.getPackage(), className);
			} else {
				intent.setClassName("", className);
			}
		}
		intent.setAction(intentJson.getString("action", null));
		String dataString = intentJson.getString("data", null);
		Uri uri = null;
		if (null != dataString) {
			uri = Uri.parse(dataString);
		}
		// Data and type are set together because setData and setType each clear the other; both
		// may be null.
		intent.setDataAndType(uri, intentJson.getString("type",
				null));
		JSONArray categoriesList = intentJson.getJSONArray(
				"category", new JSONArray());
		for (int j = 0; j < categoriesList.length(); ++j) {
			String category = categoriesList.getString(j);
			intent.addCategory(category);
		}

		JSONArray dataList = intentJson.getJSONArray("extra",
				new JSONArray());
		// Each extra entry must be an object with "key" and "value", and every value is added as a
		// String.
		for (int i = 0; i < dataList.length(); ++i) {
			JSONObjectTool tmpJson = new JSONObjectTool(dataList.getJSONObject(i));
			intent.putExtra(tmpJson.getString("key"), tmpJson
					.getString("value"));
		}
		return intent;
	}

	public class ViewHolder {
		private TextView desTv;
		private ImageView image;

	}

}
