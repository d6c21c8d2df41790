package com.lf.coupon.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: records the broadcasts of some actions and waits (idling the main looper, where loaders
 * deliver their results) until one arrives.
 */
public class BroadcastWaiter extends BroadcastReceiver {
    private final Context mContext;
    private final List<Intent> mIntents = new ArrayList<>();

    public BroadcastWaiter(Context context, String... actions) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mIntents.add(intent);
    }

    /** The first broadcast received, waiting up to 10 s for it; null if none came. */
    public Intent await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (mIntents.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (mIntents.isEmpty()) {
                Thread.sleep(20);
            }
        }
        return mIntents.isEmpty() ? null : mIntents.get(0);
    }

    /** Every broadcast received so far. */
    public List<Intent> received() {
        return mIntents;
    }

    /** How many times the receiver is registered on the application now. */
    public static int registered(BroadcastReceiver receiver) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += w.getBroadcastReceiver() == receiver ? 1 : 0;
        }
        return n;
    }

    public void unregister() {
        mContext.unregisterReceiver(this);
    }
}
