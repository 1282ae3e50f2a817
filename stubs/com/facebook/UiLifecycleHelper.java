// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: its callback hears the active session's state
// changes from onCreate until onDestroy.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session());
        }
        Session.activeSessionCallbacks.add(callback);
    }

    public void onResume() {
    }

    /**
     * Ignored here; the SDK passes the result on to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        Session.activeSessionCallbacks.remove(callback);
    }
}
