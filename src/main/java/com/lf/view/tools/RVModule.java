/*
 * Describes one source of rows for RVBaseAdapter. A subclass supplies the data list, the view
 * holders and click handling. getRVItem turns each data index into an RVItem carrying the module's
 * rank, a computed subRank, a span and a view type. The adapter uses these to sort rows and pick
 * holders. Holders store the bound data as a view tag, and the module, registered as each row's
 * click listener, reads that tag back to call onItemClick.
 */
package com.lf.view.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lf.base.R;

import java.util.ArrayList;

public abstract class RVModule<T> implements View.OnClickListener {
	public abstract ArrayList<T> getDatas();

	public abstract void onItemClick(View v, T data);

	public abstract RVBaseViewHolder getViewHolder(ViewGroup parent,
			Context context, int viewType);

	/**
	 * -1 means no rank; RVBaseAdapter.compare places such rows by rank alone, in the order they
	 * were added.
	 */
	private int mRank = -1;

	// subRank 排序键：组序号 * subRankGroupCount * 1000000 + subRank * 10000 + 组内序号
	private int mSubRank = 1;
	private int mSubRankStart = 0;
	private int mSubRankItemCount = 1;
	private int mSubRankGroupCount = 1;

	private int mSpan = 60;

	private boolean mNeedAnimation;

	public void setRank(int rank) {
		mRank = rank;
	}

	public void setSubRank(int subRank, int subRankStart, int subRankItemCount,
			int subRankGroupCount) {
		mSubRank = subRank;
		mSubRankStart = subRankStart;
		mSubRankItemCount = subRankItemCount;
		mSubRankGroupCount = subRankGroupCount;
	}

	public void setSpan(int span) {
		mSpan = span;
	}

	public RVBaseViewHolder getBaseViewHolder(ViewGroup parent, Context context,
			int viewType) {
		RVBaseViewHolder holder = null;
		// Only the type returned for null data is checked, so a module claims just that one view
		// type.
		int myType = getItemType(null);
		if (viewType == myType) {
			holder = getViewHolder(parent, context, viewType);
		}
		return holder;
	}

	@Override
	public void onClick(View v) {
		// The tag is the data that bindViewHolder last stored, so a recycled view reports its
		// current row.
		onItemClick(v, (T) v.getTag(R.id.base_tag_id));
	}

	public class RVItem {
		public int rank;
		public int subRank;
		public int span;
		public int itemType;
		public T data;

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			try {
				RVItem otherNode = (RVItem) o;
				if (itemType == otherNode.itemType) {
					// A null data value, such as a placeholder's, or a non-RVItem argument throws
					// here, and the catch falls back to identity equality.
					if (data.equals(otherNode.data)) {
						result = true;
					}
				}
			} catch (Exception e) {
				result = super.equals(o);
			}
			return result;
		}
	}

	public abstract class RVBaseViewHolder extends RecyclerView.ViewHolder {
		protected View mView;

		public abstract void onBindViewHolder(T data);

		public RVBaseViewHolder(View itemView) {
			super(itemView);
			mView = itemView;
			// AdapterView rejects setOnClickListener with an exception, so such roots get no click
			// listener.
			if (!(itemView instanceof AdapterView)) {
				itemView.setOnClickListener(RVModule.this);
			}
		}

		public final void bindViewHolder(RVItem item) {
			// The tag is set before the subclass binds, so clicks always see this row's data.
			mView.setTag(R.id.base_tag_id, item.data);
			onBindViewHolder(item.data);
		}
	}

	public class SimpleViewHolder extends RVBaseViewHolder {
		public ArrayList<View> mHolderViews;

		public SimpleViewHolder(View itemView, Class<T> cls) {
			super(itemView);
			// Rows fill the parent's width and wrap their content's height.
			itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			if (itemView instanceof ViewGroup) {
				mHolderViews = Bean2View.holdViews(cls, (ViewGroup) itemView);
			}
		}

		@Override
		public void onBindViewHolder(T data) {
			if (mView instanceof ViewGroup) {
				Bean2View.showViews(mView.getContext(), data, mHolderViews);
			} else {
				Bean2View.showView(mView.getContext(), data, mView);
			}
		}
	}

	public int getRank() {
		return mRank;
	}

	public int getSubRank() {
		return mSubRank;
	}

	public int getSubRankStart() {
		return mSubRankStart;
	}

	public int getSubRankCount() {
		return mSubRankItemCount;
	}

	public int getSubRankGroupCount() {
		return mSubRankGroupCount;
	}

	public int getSpan() {
		return mSpan;
	}

	/**
	 * Counts how many of this module's data entries already have rows; RVBaseAdapter reads and
	 * updates it.
	 */
	public int itemCount;

	public RVItem getRVItem(int localPosition) {
		RVItem item = new RVItem();
		// A negative position builds a data-less placeholder whose subRank is subRankStart and
		// whose type is the one for null data.
		if (localPosition < 0) {
			item.rank = getRank();
			item.subRank = getSubRankStart();
			item.itemType = getItemType(null);
			item.span = getSpan();
		} else {
			item.data = getDatas().get(localPosition);
			item.rank = getRank();
			if (localPosition < getSubRankStart()) {
				item.subRank = getSubRank() * 10000 + localPosition;
			} else {
				// For example, with subRank 2, start 3, item count 4 and group count 5: position 1
				// gives 20001, and position 9 gives group 2, so 2*5*1000000 + 20000 + 2 =
				// 10020002.
				int localPositionG = (localPosition - getSubRankStart())
						/ getSubRankCount() + 1;
				item.subRank = localPositionG * getSubRankGroupCount() * 1000000
						+ getSubRank()
						* 10000
						+ ((localPosition - getSubRankStart()) % getSubRankCount());
			}
			item.itemType = getItemType(item.data);
			item.span = getSpan();
		}
		return item;
	}

	public int getItemType(T data) {
		// Every item of one module subclass shares this type unless a subclass overrides it.
		return getClass().hashCode();
	}

	public boolean getNeedAnimation() {
		return mNeedAnimation;
	}

	public void setNeedAnimation(boolean needAnimation) {
		this.mNeedAnimation = needAnimation;
	}
}
