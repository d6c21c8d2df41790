/*
 * Adds a footer to an ExpandableListView that shows either a progress bar or a done text. When a
 * scroll comes to rest with the last row in view, it asks a listener for more data. The footer is
 * inflated in the constructor but attached only in setAdapter, and only if load-more is still
 * enabled, so setLoadMoreEnabled must be called before setAdapter to take effect. Callers report
 * progress through setLoadType, and TYPE_LOADDONE stops further loads.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lf.coupon.R;

public class AutoLoadExpandableListView extends ExpandableListView {
	
	private View mFooterView;
	private ProgressBar mLoadProgressBar;
	private TextView mLoadDoneText;
	
	/**
	 * Read in setAdapter to decide whether the footer is attached, and again on every idle scroll
	 * to allow a load.
	 */
	private boolean mLoadMoreEnabled = true;
	public static final int TYPE_NEEDLOADMORE = 1;
	public static final int TYPE_LOADDONE = 2;
	/**
	 * Values other than the two constants are stored, but they change neither footer view and
	 * block loading, since only TYPE_NEEDLOADMORE lets a load start.
	 */
	private int mLoadType = TYPE_NEEDLOADMORE;
	
	private LoadMoreListener mLoadMoreListener;
	
	public interface LoadMoreListener {
		public void loadMore();
	}
	
	public AutoLoadExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFooter();
		setOnScrollListener(mOnScrollListener);
	}

	private void initFooter() {
		// Inflated with this list as the parent for layout params but not attached; addFooterView
		// in setAdapter attaches it.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.layout_autoloadexpandablelistview_footer,this,false);
		mLoadProgressBar = (ProgressBar)mFooterView.findViewById(R.id.layout_autoloadexpandablelistview_footer_loading);
		mLoadDoneText = (TextView)mFooterView.findViewById(R.id.layout_autoloadexpandablelistview_footer_loaddone);
	}

	public AutoLoadExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLoadExpandableListView(Context context) {
		this(context,null);
	}
	
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if(mLoadMoreEnabled){
			// Added before the adapter is set, so the adapter the list wraps already includes the
			// footer row.
			addFooterView(mFooterView);
		}
		
		super.setAdapter(adapter);
	}

	public void setLoadMoreEnabled(boolean loadMoreEnabled){
		this.mLoadMoreEnabled = loadMoreEnabled;
	}
	
	public void setLoadType(int loadType){
		this.mLoadType = loadType;
		if(mLoadType == TYPE_NEEDLOADMORE){
			showloadMore();
		}else if(mLoadType == TYPE_LOADDONE){
			showloadDone();
		}
	}
	
	private void showloadMore(){
		mLoadProgressBar.setVisibility(View.VISIBLE);
		mLoadDoneText.setVisibility(View.GONE);
	}
	
	private void showloadDone(){
		mLoadProgressBar.setVisibility(View.GONE);
		mLoadDoneText.setVisibility(View.VISIBLE);
	}
	
	public void setLoadMoreListener(LoadMoreListener loadMoreListener){
		this.mLoadMoreListener = loadMoreListener;
	}
	
	OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {

			case OnScrollListener.SCROLL_STATE_IDLE:
				
				// With the footer attached, getAdapter counts it too: 10 flat rows plus the footer
				// give 11, so the check fires when position 10, the footer, is last visible. The
				// listener is called on every idle at the end until the caller sets TYPE_LOADDONE.
				if(mLoadMoreEnabled && getLastVisiblePosition() == getAdapter().getCount()-1 && mLoadType == TYPE_NEEDLOADMORE && mLoadMoreListener != null){
					showloadMore();
					mLoadMoreListener.loadMore();
				}

				break;

			}


		}

		
		// Left empty; the load decision is made only when the scroll state changes.
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			

		}

	};
	

}
