package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper. The Facebook service is not rebuilt. While
 * resumed, the helper's callback hears about state changes of the active session.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    /**
     * Does nothing, whereas the SDK helper restores or creates the session here;
     * onSaveInstanceState likewise skips saving it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (mCallback != null) {
            Session.addActiveSessionCallback(mCallback);
        }
    }

    /**
     * The stand-in login opens no activity, so there is no result to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
        Session.removeActiveSessionCallback(mCallback);
    }

    public void onDestroy() {
        Session.removeActiveSessionCallback(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
