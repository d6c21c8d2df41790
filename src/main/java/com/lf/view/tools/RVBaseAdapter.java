/*
 * Flattens a list of RVModule sources into one ordered row list for a RecyclerView. Each module's
 * itemCount records how many of its data entries already have rows, so refresh and refreshAdd only
 * append entries past that count. refresh sorts all rows by compare (rank, then subRank).
 * refreshAdd keeps the current last row at the end and inserts new rows before it. View types and
 * grid spans come from each row's RVItem, and view holders come from the first module whose type
 * matches.
 */
package com.lf.view.tools;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RVBaseAdapter extends RecyclerView.Adapter<RVModule<?>.RVBaseViewHolder>
		implements Comparator<RVModule<?>.RVItem> {
	public List<RVModule<?>> mModules;
	protected List<RVModule<?>.RVItem> mItems;
	public static int tranY = -1;

	public RVBaseAdapter(List<RVModule<?>> modules) {
		mModules = modules;
		mItems = new ArrayList<>();
		// A new list holds no rows yet, also of modules an earlier adapter showed.
		clearData();
		refresh();
	}

	/**
	 * Returns null for a module's placeholder row, which carries no data.
	 */
	public Object getItem(int position) {
		return mItems.get(position).data;
	}

	public RVModule<?>.RVItem getRVItem(int position) {
		return mItems.get(position);
	}

	@Override
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public void onBindViewHolder(RVModule.RVBaseViewHolder holder, int position) {
		RVModule.RVItem item = mItems.get(position);
		holder.bindViewHolder(item);
	}

	@Override
	public RVModule<?>.RVBaseViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Stays null when no module claims the view type.
		RVModule<?>.RVBaseViewHolder holder = null;
		for (RVModule<?> module : mModules) {
			holder = module.getBaseViewHolder(parent, parent.getContext(),
					viewType);
			if (holder != null) {
				break;
			}
		}
		return holder;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recycler) {
		super.onAttachedToRecyclerView(recycler);
		final RecyclerView.LayoutManager manager = recycler.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager
					.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							// Each row spans its module's span, 60 unless set; the grid's span
							// count must be at least that value or GridLayoutManager rejects it.
							RVModule<?>.RVItem item = mItems.get(position);
							return item.span;
						}
					});
		}
	}

	@Override
	public int getItemViewType(int position) {
		RVModule<?>.RVItem item = mItems.get(position);
		return item.itemType;
	}

	public void deleteItem(RVModule<?> module, RVModule<?>.RVItem itemToDel) {
		// indexOf uses RVItem.equals, which matches item type and data, so a newly built item
		// finds the row already shown.
		int index = mItems.indexOf(itemToDel);
		if (index >= 0) {
			mItems.remove(index);
			// Its caller removes the data too, so refreshAdd starts at the next new entry.
			module.itemCount--;
			notifyItemRemoved(index);
		}
	}

	public void addItem(RVModule<?> module, RVModule<?>.RVItem itemToAdd) {
		int index = -1;
		if (module.getDatas().size() > 1) {
			// Finds the row of the module's data entry at index 1; the new row is inserted at that
			// index, ahead of it.
			index = mItems.indexOf(module.getRVItem(1));
		}
		if (index == -1) {
			// The module's first item goes in front of the current last item (the footer), as in
			// refreshAdd; on an empty list at 0.
			index = Math.max(mItems.size() - 1, 0);
		}
		if (index >= 0) {
			mItems.add(index, itemToAdd);
			// Counted as shown, so refreshAdd does not add it again.
			module.itemCount++;
			notifyItemInserted(index);
		}
	}

	public void updateItem(RVModule<?> module, RVModule<?>.RVItem itemToUp) {
		int index = mItems.indexOf(itemToUp);
		if (index >= 0) {
			// The matched row is replaced by the passed item, so the row takes its data object.
			mItems.set(index, itemToUp);
			notifyItemChanged(index);
		}
	}

	public void clearData() {
		mItems.clear();
		for (RVModule<?> module : mModules) {
			module.itemCount = 0;
		}
		notifyDataSetChanged();
	}

	public void refresh(List<RVModule<?>> modules) {
		mModules = modules;
		// Each module keeps its itemCount, so only data from that count onward gets rows in the
		// new list.
		mItems = new ArrayList<>();
		refresh();
	}

	public void refresh() {
		for (RVModule<?> module : mModules) {
			if (module.getDatas() == null) {
				// A module with no data list contributes one placeholder row, and only once.
				if (module.itemCount == 0) {
					RVModule<?>.RVItem item = module.getRVItem(-1);
					mItems.add(item);
					module.itemCount++;
				}
			} else {
				for (int i = module.itemCount; i < module.getDatas().size(); i++) {
					RVModule<?>.RVItem item = module.getRVItem(i);
					mItems.add(item);
					module.itemCount++;
				}
			}
		}
		// Sorting runs over the whole list, so earlier rows may also move.
		Collections.sort(mItems, this);
		notifyDataSetChanged();
	}

	public void refreshAdd() {
		int oldSize = mItems.size();
		for (RVModule<?> module : mModules) {
			if (module.getDatas() == null) {
				if (module.itemCount == 0) {
					RVModule<?>.RVItem item = module.getRVItem(-1);
					mItems.add(item);
					module.itemCount++;
				}
			} else {
				int totalCount = module.getDatas().size();
				for (int i = module.itemCount; i < totalCount; i++) {
					RVModule<?>.RVItem item = module.getRVItem(i);
					if (oldSize != 0) {
						// Inserting at size-1 keeps the old last row at the end. For example, with
						// 10 rows and 3 new items, the new items land at indexes 9 to 11 and the
						// old last row moves to 12.
						mItems.add(mItems.size() - 1, item);
					} else {
						mItems.add(item);
					}
					module.itemCount++;
				}
			}
		}
		if (mItems.size() != oldSize) {
			// A range insert starting at oldSize-1 is used only when the list already had rows and
			// now exceeds 37; otherwise the whole list is redrawn.
			if (oldSize != 0 && mItems.size() > 37)
			{
				notifyItemRangeInserted(oldSize - 1, mItems.size() - oldSize);
			} else {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int compare(RVModule<?>.RVItem lhs, RVModule<?>.RVItem rhs) {
		// Items of modules without a rank (-1) come first and keep the order they were added in.
		int result = 0;
		// For example, ranks 2 and 5 give -3, so the rank-2 row comes first. Equal ranks fall back
		// to subRank: 10001 against 20000 puts 10001 first.
		if (lhs.rank - rhs.rank != 0) {
			result = lhs.rank - rhs.rank;
		} else if (lhs.rank != -1 && lhs.subRank - rhs.subRank != 0) {
			result = lhs.subRank - rhs.subRank;
		}
		return result;
	}
}
