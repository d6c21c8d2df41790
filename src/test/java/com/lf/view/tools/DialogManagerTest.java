/*
 * Tests drive the DialogManager reached through getDialogManager(), plus WaitDialog, on
 * Robolectric activities. show passes a map from view id to text and a listener that records each
 * click as "tag:text" in mClicks. Robolectric's ShadowDialog gives the latest dialog opened. The
 * tests check the texts, the clicks, closing by activity and tag, replacing a dialog of the same
 * tag, closing everything for an activity, and the reuse of one wait dialog per activity.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** DialogManager: the map's views get their texts and report clicks; dialogs close by tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogManagerTest {
    private Activity mActivity;
    /**
     * Clicks in the order they happen, each as the dialog's tag, a colon and the clicked view's
     * text.
     */
    private final ArrayList<String> mClicks = new ArrayList<>();
    private final DialogClickListener mListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View v, String dialogId) {
            mClicks.add(dialogId + ":" + ((TextView) v).getText());
        }
    };

    @Before
    public void setUp() {
        // Each test gets a fresh activity, so dialogs from one test cannot stay tied to the
        // activity of the next.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A dialog layout with two buttons and a text the map leaves alone. */
    private View dialogView(int... buttonIds) {
        // The layout holds one TextView per given id and nothing else.
        LinearLayout layout = new LinearLayout(mActivity);
        for (int id : buttonIds) {
            TextView button = new TextView(mActivity);
            button.setId(id);
            layout.addView(button);
        }
        return layout;
    }

    private void show(View view, String tag, String quit, String cancel) {
        HashMap<Integer, String> texts = new HashMap<>();
        // Both ids are always in the map, even when the view lacks one of them, as in the second
        // test.
        texts.put(R.id.dialog_account_logout_login, quit);
        texts.put(R.id.dialog_account_logout_home, cancel);
        DialogManager.getDialogManager().onShow(mActivity, view, texts, tag, mListener);
    }

    @Test
    public void showsTextsReportsClicksAndCancelsByTag() {
        View view = dialogView(R.id.dialog_account_logout_login, R.id.dialog_account_logout_home);
        show(view, "logout", "退出登录", "取消");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView quit = (TextView) view.findViewById(R.id.dialog_account_logout_login);
        assertEquals("退出登录", quit.getText().toString());
        quit.performClick();
        view.findViewById(R.id.dialog_account_logout_home).performClick();
        // The listener receives the tag given to onShow as the dialog id, for each clicked view in
        // the map.
        assertEquals("[logout:退出登录, logout:取消]", mClicks.toString());

        // another tag, or the same tag on another page, leaves it open
        DialogManager.getDialogManager().onCancel(mActivity, "other");
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A dialog is found by its activity and its tag together. The same tag on another activity
        // does not match it.
        DialogManager.getDialogManager().onCancel(other, "logout");
        assertTrue(dialog.isShowing());

        DialogManager.getDialogManager().onCancel(mActivity, "logout");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameTagReplacesAndOnDestoryClosesAll() {
        // Two dialogs with tag "a" on the same activity: the second must replace the first.
        show(dialogView(R.id.dialog_account_logout_login), "a", "1", "2");
        Dialog first = ShadowDialog.getLatestDialog();
        // This view has no view for the second id in the map, and showing it must still succeed.
        show(dialogView(R.id.dialog_account_logout_login), "a", "3", "4");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        // a dialog without texts or listener
        DialogManager.getDialogManager().onShow(mActivity, dialogView(), null, "b", null);
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(third.isShowing());

        // onDestory closes every dialog still open for the activity, whatever its tag.
        DialogManager.getDialogManager().onDestory(mActivity);
        assertFalse(second.isShowing());
        assertFalse(third.isShowing());
    }

    @Test
    public void waitDialogShowsOncePerPageAndCancels() {
        WaitDialog.show(mActivity, "请稍候", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second show on the same activity reuses the open wait dialog and only changes its
        // text.
        WaitDialog.show(mActivity, "登录中", false);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("登录中", ((TextView) dialog.findViewById(R.id.base_dialog_wait_text)).getText().toString());
        WaitDialog.cancel(mActivity);
        assertFalse(dialog.isShowing());
    }
}
