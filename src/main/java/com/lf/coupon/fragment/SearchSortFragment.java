/*
 * A sort bar with four options (composite, sales, high coupon and price) plus a filter button.
 * Each click updates the highlighted option through changeSortChosenView and reports a sort key to
 * the SortClickListener. The price option alternates between ascending and descending on repeated
 * clicks, counted in mPriceState, and its two arrow icons are tinted to show the direction.
 * hideFilter must be called before the view is created, and the listener must be set before the
 * first click. show and hide toggle the whole bar once the view exists.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lf.coupon.R;

public class SearchSortFragment extends Fragment {
    /**
     * Receives one of "", "total_sales_des", "tk_total_sales_des", "price_asc", "price_des" or
     * "filter".
     */
    public interface SortClickListener {
        void clickSort(String sort);
    }

    /**
     * Must be set before any click, because onClick calls it without a null check.
     */
    public SortClickListener mSortClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setSortClickListener(SortClickListener mSortClickListener) {
        this.mSortClickListener = mSortClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_search_sort, null);
    }

    private View mSortLayout;
    private RelativeLayout mTotalLayout;
    private TextView mTotalText;
    private View mTotalChosenLine;

    private RelativeLayout mSaleLayout;
    private TextView mSaleText;
    private View mSaleChosenLine;

    private RelativeLayout mHighCouponPriceLayout;
    private TextView mHighCouponPriceText;
    private View mHighCouponPriceChosenLine;

    private RelativeLayout mPriceLayout;
    private TextView mPriceText;
    private ImageView mPriceImageUp;
    private ImageView mPriceImageDown;
    private View mPriceChosenLine;

    /**
     * Counts consecutive price clicks, and its parity picks the direction. For example, 0 gives
     * ascending, 1 gives descending and 2 gives ascending again. Any other option resets it to 0.
     */
    private int mPriceState;

    /**
     * Read only in onViewCreated, so setting it later has no visible effect until the view is
     * recreated.
     */
    boolean isNeedHideFilter = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSortLayout = view.findViewById(R.id.fragment_search_sort_layout);

        mTotalLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_total_layout);
        mTotalText = (TextView) view.findViewById(R.id.fragment_search_sort_total);
        mTotalChosenLine = view.findViewById(R.id.fragment_search_sort_total_chosenline);

        mTotalLayout.setOnClickListener(mOnClickListener);

        mSaleLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_sale_layout);
        mSaleText = (TextView) view.findViewById(R.id.fragment_search_sort_sale);
        mSaleChosenLine = view.findViewById(R.id.fragment_search_sort_sale_chosenline);

        mSaleLayout.setOnClickListener(mOnClickListener);

        mHighCouponPriceLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_higncouponprice_layout);
        mHighCouponPriceText = (TextView) view.findViewById(R.id.fragment_search_sort_highcouponprice);
        mHighCouponPriceChosenLine = view.findViewById(R.id.fragment_search_sort_highcouponprice_chosenline);

        mHighCouponPriceLayout.setOnClickListener(mOnClickListener);

        mPriceLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_price_layout);
        mPriceText = (TextView) view.findViewById(R.id.fragment_search_sort_price);
        mPriceChosenLine = view.findViewById(R.id.fragment_search_sort_price_chosenline);
        mPriceImageUp = (ImageView) view.findViewById(R.id.fragment_search_sort_price_image_up);
        mPriceImageDown = (ImageView) view.findViewById(R.id.fragment_search_sort_price_image_down);

        mPriceLayout.setOnClickListener(mOnClickListener);

        // The initial state highlights the composite option and greys both price arrows.
        changeSortChosenView("");

        getView().findViewById(R.id.fragment_search_sort_filter_layout).setOnClickListener(mOnClickListener);
        if (isNeedHideFilter) {
            getView().findViewById(R.id.fragment_search_sort_filter_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏筛选按钮
     */
    public void hideFilter() {
        // Only records the request; onViewCreated applies it, so a call made after the view exists
        // does not hide the button.
        isNeedHideFilter = true;
    }

    public void show() {
        // mSortLayout is assigned in onViewCreated, so show and hide need the view to exist.
        mSortLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mSortLayout.setVisibility(View.GONE);
    }


    /**
     * State values for priceSort: UP and DOWN each colour one arrow with the main colour, and any
     * other value, as NORMLA, greys both.
     */
    private final String UP = "up";
    private final String DOWN = "down";
    private final String NORMLA = "normal";

    /**
     * Each drawable is wrapped and mutated before tinting, so the tint stays on this copy and does
     * not change other users of the same resource; the tinted copies then replace the two arrow
     * images.
     */
    private void priceSort(String state) {
        Drawable up = ContextCompat.getDrawable(getContext(), R.drawable.sanjiao_fill_down);
        Drawable upTint = DrawableCompat.wrap(up).mutate();

        Drawable down = ContextCompat.getDrawable(getContext(), R.drawable.sanjiao_fill_up);
        Drawable downTint = DrawableCompat.wrap(down).mutate();

        if (state.equals(UP)) {
            DrawableCompat.setTint(upTint, getContext().getResources().getColor(R.color.main));
            DrawableCompat.setTint(downTint, getContext().getResources().getColor(R.color.module_1_text_3));
        } else if (state.equals(DOWN)) {
            DrawableCompat.setTint(upTint, getContext().getResources().getColor(R.color.module_1_text_3));
            DrawableCompat.setTint(downTint, getContext().getResources().getColor(R.color.main));
        } else {
            DrawableCompat.setTint(upTint, getContext().getResources().getColor(R.color.module_1_text_3));
            DrawableCompat.setTint(downTint, getContext().getResources().getColor(R.color.module_1_text_3));
        }



        mPriceImageUp.setImageDrawable(upTint);
        mPriceImageDown.setImageDrawable(downTint);
    }

    /**
     * Every branch restyles all four options. The chosen one gets the main colour and a visible
     * underline, and the others get the plain text style with an INVISIBLE underline, which keeps
     * its layout space. Any key other than "", "sale" or "highpricecoupon" highlights the price
     * option.
     */
    public void changeSortChosenView(String sortType) {
        Log.i("ccc", "sortType---   " + sortType);
        if ("".equals(sortType)) {
            mTotalText.setTextColor(getResources().getColor(R.color.main));
            mTotalChosenLine.setVisibility(View.VISIBLE);

            // setTextAppearance resets the text colour from the style, which undoes a main colour
            // left by an earlier selection.
            mSaleText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            priceSort(NORMLA);
            mPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        } else if ("sale".equals(sortType)) {
            mTotalText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextColor(getResources().getColor(R.color.main));
            mSaleChosenLine.setVisibility(View.VISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            priceSort(NORMLA);

            mPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        } else if ("highpricecoupon".equals(sortType)) {
            mTotalText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextColor(getResources().getColor(R.color.main));
            mHighCouponPriceChosenLine.setVisibility(View.VISIBLE);

            priceSort(NORMLA);

            mPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        }
        else {
            mTotalText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);


            // Only these two keys change the arrows; any other key reaching this branch keeps the
            // arrow tints as they were and still highlights price.
            if ("lowgoodprice".equals(sortType)) //由低到高
            {
                // Ascending price maps to DOWN, which tints mPriceImageDown with the main colour;
                // descending maps to UP.
                priceSort(DOWN);

            } else if ("highgoodprice".equals(sortType)) //由高到低
            {
                priceSort(UP);
            }

            mPriceText.setTextColor(getResources().getColor(R.color.main));
            mPriceChosenLine.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Options are matched by view identity against the fields set in onViewCreated, and the filter
     * button is matched by its id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mTotalLayout) {
                // Resetting the count means that the next price click starts again with ascending
                // order.
                mPriceState = 0;
                changeSortChosenView("");
                mSortClickListener.clickSort("");
            } else if (v == mSaleLayout) {
                mPriceState = 0;

                changeSortChosenView("sale");
                // The highlight key and the reported key differ: "sale" is drawn, while
                // "total_sales_des" is sent to the listener.
                mSortClickListener.clickSort("total_sales_des");
            }
            else if (v == mHighCouponPriceLayout) {
                mPriceState = 0;

                changeSortChosenView("highpricecoupon");
                mSortClickListener.clickSort("tk_total_sales_des");
            } else if (v == mPriceLayout) {
                // mPriceState only counts up from 0, so exactly one of these two branches runs on
                // each price click.
                if (mPriceState % 2 == 0)//由低到高
                {

                    changeSortChosenView("lowgoodprice");
                    mSortClickListener.clickSort("price_asc");
                } else if (mPriceState % 2 == 1) //由高到低
                {

                    changeSortChosenView("highgoodprice");
                    mSortClickListener.clickSort("price_des");
                }
                // The count is increased after the key is reported, so the next click takes the
                // opposite direction.
                mPriceState++;
            } else if (v.getId() == R.id.fragment_search_sort_filter_layout) {
                // Filter only notifies the listener; it leaves the highlighted option and
                // mPriceState unchanged.
                mSortClickListener.clickSort("filter");
            }
        }
    };
}
