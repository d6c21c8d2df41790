/*
 * Tests BaseWelcomeActivity's rule that the next screen starts only once both a minimum display
 * time has passed and every named progress step is done, or at once when skipped. Welcome sets a
 * 3000 ms short time, names WebActivity with a uri extra as the target, and registers two steps;
 * done and skip expose the protected calls. Time advances through idleFor on Robolectric's main
 * looper, and the next started activity is read from the activity's shadow.
 */
package com.lf.view.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseWelcomeActivity goes on only after the short time and every progress step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseWelcomeActivityTest {

    /** Waits 3 s and for the steps "login" and "config", then opens WebActivity. */
    public static class Welcome extends BaseWelcomeActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The short time is set before super.onCreate, so the value is in place when the base
            // class's onCreate runs.
            setShortTime(3000);
            super.onCreate(savedInstanceState);
            Bundle bundle = new Bundle();
            bundle.putString("uri", "androidcoupon://x");
            setGoToClass(WebActivity.class.getName(), bundle);
            addLoadProgressName("login");
            addLoadProgressName("config");
        }

        void done(String name) {
            loadProgressDone(name);
        }

        void skip() {
            goToNext();
        }
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent next(Welcome welcome) {
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void waitsForTheLastStepAfterTheShortTime() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.done("login");
        // Waiting 2999 ms and then 1 ms brackets the 3000 ms limit exactly: nothing starts a
        // millisecond early, and at the limit the unfinished config step still holds the activity
        // back.
        wait(2999);
        assertNull(next(welcome));
        wait(1);
        // time is up but "config" is still running
        assertNull(next(welcome));
        assertFalse(welcome.isFinishing());

        welcome.done("config");
        // Finishing the last step after the time is up starts the target at once, with no further
        // looper time.
        Intent intent = next(welcome);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("androidcoupon://x", intent.getStringExtra("uri"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void waitsForTheShortTimeAfterTheSteps() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.done("config");
        welcome.done("login");
        // Both steps are done, so only the short time remains: 2000 ms is too early, and the
        // following 1000 ms reaches 3000.
        wait(2000);
        assertNull(next(welcome));
        wait(1000);
        assertEquals(WebActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipGoesOnAtOnceAndOnlyOnce() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.skip();
        assertEquals(WebActivity.class.getName(), next(welcome).getComponent().getClassName());
        welcome.done("login");
        welcome.done("config");
        // At 5000 ms the short time is over and every step is done, so a second start here would
        // mean the activity went on twice.
        wait(5000);
        assertNull(next(welcome));
    }
}
