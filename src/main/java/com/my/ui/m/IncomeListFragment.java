/*
 * Shows a paged list of income detail records by plugging a loader and a row module into the base
 * paged-list fragment's hooks. Each row inflates an item layout, applies a custom font once, and
 * shows the amount with a sign before the currency mark.
 */
package com.my.ui.m;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.money.IncomeDetailBean;
import com.lf.coupon.logic.money.IncomeDetailLoader;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;

public class IncomeListFragment extends SimpleFenYeFragment3<IncomeDetailBean> {

	@Override
	public FenYeMapLoader2<IncomeDetailBean> getLoader() {
		return IncomeDetailLoader.getInstance(getContext());
	}

	@Override
	public SimpleFenYeFragment3<IncomeDetailBean>.BaseFenYeModule getRVModule(LoadParam param) {
		return new MyModule(param);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	/** 定义模块 */
	public class MyModule extends BaseFenYeModule {
		public MyModule(LoadParam param) {
			super(param);
		}

		@Override
		public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
			return new MySimpleViewHolder(View.inflate(IncomeListFragment.this.getContext(),
					App.layout("layout_item_income"), null));
		}

		/** 定义 ViewHolder */
		public class MySimpleViewHolder extends SimpleViewHolder {
			public MySimpleViewHolder(View itemView) {
				super(itemView, IncomeDetailBean.class);
				// The font is set once when the holder is created, so rebinding a reused holder
				// does not repeat it.
				FontHelper.applyFont(IncomeListFragment.this.getContext(), itemView, "app_font.ttf");
			}

			@Override
			public void onBindViewHolder(IncomeDetailBean item) {
				super.onBindViewHolder(item);

				// Zero gets the plus sign. For a negative amount such as minus three, the minus
				// goes before ￥ and only the magnitude follows it.
				String text = item.getMoney() >= 0 ? "+ ￥" + item.getMoney() : "- ￥" + Math.abs(item.getMoney());

				// The view with id money must be an IncomeValueText, or this cast throws
				// ClassCastException.
				IncomeValueText moneyText = (IncomeValueText) mView.findViewById(R.id.money);
				moneyText.setText(text);
			}
		}

		@Override
		public void onItemClick(View v, IncomeDetailBean item) {
		}
	}
}
