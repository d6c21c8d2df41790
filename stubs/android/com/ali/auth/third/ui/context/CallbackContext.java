/*
 * Stand-in for the login SDK's activity-result hook. The stand-in login never starts an activity for a
 * result, so no result is ever its own.
 */
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    /** @return true when the result belonged to the login; never, for the stand-in */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
