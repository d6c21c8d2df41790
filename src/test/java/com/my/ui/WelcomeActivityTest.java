/*
 * Checks the launch screen: with permissions granted it waits for the entry lists and hot words,
 * then opens MyMainActivity after 3 s or at once when skip is clicked. When storage is refused, it
 * only closes. setUp starts StubServer and releases the account manager, so no saved user exists.
 * Each screen comes from welcome(), built from the package's launch intent.
 */
package com.my.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.SearchHotWordsLoader;
import com.lf.stubserver.StubServer;
import com.my.app.R;
import com.my.coupon.MyMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the welcome screen the launcher opens, up to MyMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        mApp = RuntimeEnvironment.getApplication();
        // Releasing the account manager leaves no saved user, which makes the login step end with
        // not_login.
        CouponAccountManager.getInstance(mApp).release();
    }

    private WelcomeActivity welcome() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // Building from the package's own launch intent opens the screen the way the launcher
        // does.
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    @Test
    public void showsSkipWithEntryList31AndGoesOnAfterTheShortTimeOrAtOnceOnSkip() throws Exception {
        // With these three granted, no permission screen is started, so the next started activity
        // can only be the main screen.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome = welcome();
        View skip = welcome.findViewById(R.id.welcome_text_skip);
        // the entry lists (31 has an item) and the hot words load without moving the clock
        for (int i = 0; i < 500 && (skip.getVisibility() != View.VISIBLE
                || SearchHotWordsLoader.getInstance(mApp).getResult() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(SearchHotWordsLoader.getInstance(mApp).getResult().toString().contains("连衣裙"));
        // no saved user: not_login ends the login step, the short time is 3 s
        AppStart.idle(2900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        AppStart.idle(200);
        assertEquals(MyMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        WelcomeActivity skipped = welcome();
        // A fresh screen's skip click starts the main screen without any idle.
        skipped.findViewById(R.id.welcome_text_skip).performClick();
        assertEquals(MyMainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionClosesTheWelcome() throws Exception {
        WelcomeActivity welcome = welcome();
        // Nothing is granted in this test, so the screen asks for permissions and the request is
        // the next started activity.
        AppStart.idle(100);
        // the system's permission screen answers: storage refused
        Intent request = shadowOf(welcome).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the first name is
        // refused.
        int[] results = new int[names.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        assertTrue(welcome.isFinishing());
        // Idling past the 3 s delay shows that no main screen starts after the refusal.
        AppStart.idle(3500);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
