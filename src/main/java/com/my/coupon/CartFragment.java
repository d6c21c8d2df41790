/*
 * Shows the shopping cart web page in a child AliWebFragment, under a toolbar with a search hint
 * and a message button. A receiver registered in onViewCreated and removed in onDestroyView
 * listens for the login_success broadcast. On that broadcast it calls init, which loads the cart
 * page. The message button opens the IM conversation screen only for a logged-in user.
 */
package com.my.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lf.view.tools.UnitConvert;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

public class CartFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        // Registered on the activity, so it must be unregistered from the same activity;
        // onDestroyView does that, pairing one removal with each onViewCreated.
        getActivity().registerReceiver(mAccountBr, intentFilter);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.base);
        // The base menu's first item gets the message icon; onMenuItemClick matches the click by
        // the id R.id.base.
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);

        // The search hint view fills the toolbar width at 32 dp tall, centred, and the start inset
        // is zeroed so it is not pushed right.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        params.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.qq_layout_search_hint, null), params);

        toolbar.setOnMenuItemClickListener(this);

        // Adds 26 dp of top padding above the toolbar content, with none on the other sides.
        toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qq_activity_cart, null);
    }


    /**
     * Finds the AliWebFragment declared in this fragment's layout and loads the cart into it. This
     * only works once the view exists, which the receiver checks before calling.
     */
    public void init() {
        AliWebFragment aliWebFragment = (AliWebFragment) getChildFragmentManager().findFragmentById(R.id.cart_layout_web);
        aliWebFragment.showWeb("https://h5.m.taobao.com/mlapp/cart.html");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mAccountBr);
    }

    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after this fragment's view is gone is ignored, so init
            // never runs without a view.
            if (intent.getAction().equals("login_success")) {
                if (getView() != null)
                    init();
            }
        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.base) {
            // Logged-out users get a toast, and the click returns false, as do clicks on any other
            // menu item.
            if (UserManager.getInstance().isLogin()) {
                Intent intent = ImManager.getInstance()
                        .getIMKit()
                        .getConversationActivityIntent();
                startActivity(intent);
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }
}
