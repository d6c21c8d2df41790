/*
 * Drives the finder's settings screens under Robolectric and checks each switch against both its
 * view and the flag stored through PlugSwitchManager. grant writes the permission state the
 * screens read: the secure-settings lists for the notification listener and the accessibility
 * service, plus the overlay flag. open goes through the history screen's menu item and builds the
 * settings activity from the intent it started. The first test follows that screen as permissions
 * are missing, granted and revoked, reopening it to see what was stored or reset. The second
 * covers the plug package's own settings activity and its permission dialog.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briroza.findplug.PremissionSettingDialog;
import com.briroza.findplug.TopLeftView;
import com.briroza.findplug.tool.CouponNotificationService;
import com.briroza.findplug.tool.CouponPlugService;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the finder's settings screen, opened from the finder's history screen. */
@RunWith(RobolectricTestRunner.class)
public class FunctionSettingActivityTest {
    private Context mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // an earlier test's window
        ReflectionHelpers.setStaticField(TopLeftView.class, "mTopLeftView", null);
    }

    /** What the user grants on the system screens. */
    public static void grant(Context context, boolean notification, boolean accessibility, boolean overlay) {
        ContentResolver resolver = context.getContentResolver();
        // An empty string stands for the permission not granted. When it is granted, the list
        // holds only the component of the app's own service, so each call replaces the list rather
        // than adding to it.
        Settings.Secure.putString(resolver, "enabled_notification_listeners", notification
                ? new ComponentName(context, CouponNotificationService.class).flattenToString() : "");
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, accessibility
                ? new ComponentName(context, CouponPlugService.class).flattenToString() : "");
        // This is a static shadow flag, so it holds until the next grant call, across every screen
        // built in between.
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** The screen as the history screen's title-bar item opens it. */
    public static Activity open() throws Exception {
        // open runs several times in one test, so the stub server start is repeated on each call
        // before the history screen loads from it.
        StubServer.start(StubServer.DEFAULT_PORT);
        Activity history = Robolectric.buildActivity(AutoSearchHistoryActivity.class).setup().get();
        // The click only records the started intent in the shadow. Building the settings activity
        // from that intent keeps the test on the route the history screen really takes.
        shadowOf(history).clickMenuItem(R.id.auto_search_history_setting);
        CouponAccountManager.getInstance(history).release(); // made by the history screen
        return Robolectric.buildActivity(FunctionSettingActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
    }

    private boolean on(Activity screen, int id, String key) {
        // The non-short-circuit & reads both values, and the result is true only when both hold.
        // For example, a checked view whose stored flag is false gives false.
        return ((CompoundButton) screen.findViewById(id)).isChecked() & PlugSwitchManager.getSwitch(mApp, key);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsPermissionsKeepsSwitchesAndResetsModesWithoutThem() throws Exception {
        grant(mApp, true, false, false);
        Activity screen = open();
        // Here the notification listener is granted and accessibility is not, so the first row
        // shows the granted label and the second shows the invitation label.
        assertEquals("已开启", text(screen.findViewById(R.id.tv_switch_1)));
        assertEquals("去开启", text(screen.findViewById(R.id.tv_switch_2)));
        screen.findViewById(R.id.layout_2).performClick();
        // Tapping a missing permission's row starts the system accessibility settings screen.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // a mode turns on only with every permission, and the other one goes off
        screen.findViewById(R.id.sc_self).performClick();
        // Accessibility and overlay are still missing, so the click leaves both the view and the
        // stored flag off.
        assertFalse(on(screen, R.id.sc_self, "spf_plug_self"));
        grant(mApp, true, true, true);
        // The auto mode is switched on first, so turning the self mode on next has to turn auto
        // off; the assertion two lines down checks this.
        screen.findViewById(R.id.sc_auto).performClick();
        screen.findViewById(R.id.sc_self).performClick();
        // Turning the self mode on also shows the TopLeftView window, the same static window that
        // setUp clears.
        assertTrue(on(screen, R.id.sc_self, "spf_plug_self") && TopLeftView.getInstance(mApp).isShowing());
        assertFalse(PlugSwitchManager.getSwitch(mApp, "spf_plug_auto"));
        // the jump switches are kept
        screen.findViewById(R.id.sc_switch_self).performClick();
        // This reads from a freshly built screen, so it proves the jump switch was stored and was
        // not only held by the first screen's view.
        assertTrue(on(open(), R.id.sc_switch_self, "spf_plug_switch_self"));
        // a stored mode whose permission is gone is reset
        grant(mApp, true, false, true);
        // Accessibility is revoked before this screen is built, so it finds the stored self mode
        // without its permission and clears both the view and the preference.
        assertFalse(on(open(), R.id.sc_self, "spf_plug_self"));
        assertFalse(PlugSwitchManager.getSwitch(mApp, "spf_plug_self"));
    }

    /** The plug's screen and its permission dialog, which nothing in the app opens. */
    @Test
    public void plugScreenAndPermissionDialog() {
        grant(mApp, true, true, true);
        // The activity is built with no intent, since no path in the app starts it.
        Activity plug = Robolectric.buildActivity(com.briroza.findplug.FunctionSettingActivity.class).setup().get();
        plug.findViewById(R.id.sc_self).performClick();
        assertTrue(on(plug, R.id.sc_self, "spf_plug_self"));
        // A second click turns the mode off again, so the switch is shown to toggle both ways and
        // to write through each time.
        plug.findViewById(R.id.sc_self).performClick();
        assertFalse(PlugSwitchManager.getSwitch(mApp, "spf_plug_self"));
        // This turns the auto jump switch on. The dialog's fifth row then shows it as on, and
        // clicking that row turns the label and the stored flag off together.
        plug.findViewById(R.id.sc_switch_auto).performClick();

        PremissionSettingDialog dialog = new PremissionSettingDialog(plug);
        dialog.show(plug);
        // The dialog's views are reached through the window of the latest dialog, because show
        // does not hand them back.
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("已开启", text(view.findViewById(R.id.tv_switch_5)));
        view.findViewById(R.id.layout_5).performClick();
        assertEquals("去开启", text(view.findViewById(R.id.tv_switch_5)));
        assertFalse(PlugSwitchManager.getSwitch(mApp, "spf_plug_switch_auto"));
        view.findViewById(R.id.image_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
