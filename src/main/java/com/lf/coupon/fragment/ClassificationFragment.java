/*
 * Shows product categories as an image grid fetched through GoodsManager, with a wait dialog
 * during the request and a tap-to-retry notice on failure. onCreateView wires the grid and the
 * notice and calls initData. initData's listener turns the result into a Message for mInitHandler.
 * That handler cancels the dialog and either installs a ClassificationAdapter or shows the notice.
 * Tapping a cell opens GoodsActivity for that category's name, and the toolbar's message item
 * opens the IM conversation screen for logged-in users.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.goods.ClassificationBean;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ClassificationFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    GridView mGridView;
    ClassificationAdapter mAdapter;
    private boolean mIsInit;
    private View mNodataView;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. The listener hands results here so that grid and notice changes run on
     * that thread. arg1 carries the outcome: 1 with the bean list in obj, 0 for failure; any other
     * value only cancels the dialog.
     */
    Handler mInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WaitDialog.cancel(getActivity());
            if (msg.arg1 == 1) {
                // The adapter wraps the delivered list directly, and each successful load,
                // including one after a retry, replaces the previous adapter.
                mAdapter = new ClassificationAdapter(getActivity(), (List<ClassificationBean>) msg.obj);
                mGridView.setAdapter(mAdapter);
            } else if (msg.arg1 == 0) {
                mNodataView.setVisibility(View.VISIBLE);
            }
        }
    };
    GoodsManager.ClassificationResultListener mGoodsResultListener = new GoodsManager.ClassificationResultListener() {
        @Override
        public void loadClassificationFail() {

        }

        // Only LOAD_SUCCESS counts as success. Every other state is reported as a failure and shows
        // the retry view.
        @Override
        public void loadClassification(int loadState, ArrayList<ClassificationBean> list) {
            if (loadState == GoodsManager.LOAD_SUCCESS) {
                Message msg = mInitHandler.obtainMessage();
                msg.arg1 = 1;
                msg.obj = list;
                ClassificationFragment.this.mInitHandler.sendMessage(msg);
            } else {
                Message msg = mInitHandler.obtainMessage();
                msg.arg1 = 0;
                mInitHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the layout.
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.main_logo);
        toolbar.inflateMenu(R.menu.base);
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);
        // The search hint is added as a custom toolbar child, full width, 32 dp tall and centred;
        // zeroing the inset after the navigation icon lets it start right beside the logo.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null), lp);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classification, null);
        mGridView = (GridView) view.findViewById(R.id.activity_classification_contentview);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mNodataView = view.findViewById(R.id.fragment_classification_notice);
        // The notice doubles as the retry button: onClick hides it and calls initData again.
        mNodataView.setOnClickListener(mOnClickListener);
        TextView noDataText = (TextView) mNodataView.findViewById(R.id.text_nodata);
        noDataText.setText(getString(R.string.load_failed));

        // Loading starts on every view creation, so coming back after the view was destroyed
        // requests the categories again.
        initData();
        return view;
    }

    public void initData() {
        // The dialog stays up until mInitHandler handles the result or onDestroy cancels it.
        WaitDialog.show(getActivity(), getString(R.string.data_load_loading), true);
        GoodsManager.getInstance(getActivity()).requestClassification(mGoodsResultListener);

    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid has no items until a successful load sets mAdapter, so a click here always
            // finds it set.
            ClassificationBean classificationBean = mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            // The category name is sent both as the search word and as the screen title, with
            // classification as the source marker.
            intent.putExtra("word", classificationBean.getName());
            intent.putExtra("title", classificationBean.getName());
            intent.putExtra("fromwhere", "classification");
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mNodataView) {
                // Hidden before the retry so that a second failure can show it again.
                mNodataView.setVisibility(View.GONE);
                initData();
            }
        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Returns true only when the message item opens the IM conversation for a logged-in user;
        // a logged-out tap shows a login toast and returns false, as does any other item.
        if (item

                .getItemId()

                == R.id.base) {
            if (UserManager.getInstance().isLogin()) {
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a wait dialog still showing if the fragment is destroyed before the result
        // arrives.
        WaitDialog.cancel(getActivity());
    }

    /**
     * Binds each category to a cell showing only its icon, loaded through Glide; super gets
     * resource id 0 because getView inflates its own item layout.
     */
    public class ClassificationAdapter extends ArrayAdapter<ClassificationBean> {

        public ClassificationAdapter(Context context, List<ClassificationBean> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reused cells keep their holder in the view tag, so the ImageView lookup runs once
            // per inflated cell.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_classification_listitem, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.activity_classification_listitem_image);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ClassificationBean classificationBean = getItem(position);
            // Glide loads into the reused ImageView, replacing the image of whatever category the
            // cell showed before.
            Glide.with(getContext()).load(classificationBean.getIcon()).into(viewHolder.imageView);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView nametext;
            TextView destext;
        }
    }
}
