/*
 * Test helper that starts the stub server on its default port and registers a receiver for one
 * broadcast action, queuing each intent it receives. await hands the queued intents out oldest
 * first while pumping the Robolectric main looper. A test builds it before triggering a load and
 * calls stop after its last await.
 */
package com.lf.controler.tools.download.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lf.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server and collects the broadcasts of one loader action. */
class LoaderTestSupport {
    final Context mContext = RuntimeEnvironment.getApplication();
    private final ArrayList<Intent> mReceived = new ArrayList<>();
    /**
     * Every matching intent is appended here, so two loads before one await stay queued in order
     * rather than being lost.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mReceived.add(intent);
        }
    };

    LoaderTestSupport(String action) throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        mContext.registerReceiver(mReceiver, new IntentFilter(action));
    }

    /** Idles the main looper until the next broadcast has arrived (at most 10 s). */
    Intent await() throws InterruptedException {
        // There are 1000 rounds of looper idle plus a 10 ms sleep, which bounds the wait at
        // roughly 10 s. The idle is what delivers pending broadcasts to the receiver on the main
        // looper.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!mReceived.isEmpty()) {
                return mReceived.remove(0);
            }
            Thread.sleep(10);
        }
        fail("no broadcast");
        return null;
    }

    void stop() {
        mContext.unregisterReceiver(mReceiver);
    }
}
