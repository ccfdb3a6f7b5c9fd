package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x LoginButton. The Facebook service is not rebuilt: a click opens
 * the active session at once with a fixed token, which the stub API server accepts, and the
 * resumed UiLifecycleHelpers' callbacks are told that it is OPENED.
 */
public class LoginButton extends Button {

    public static final String ACCESS_TOKEN = "fb-token-member";

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Opens a new session on every click, even when one is open, where the SDK button offers to
     * log out instead.
     */
    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.openActiveSessionWithAccessToken(ACCESS_TOKEN);
            }
        });
    }

    /**
     * Does nothing: the stand-in has no permissions to ask for.
     */
    public void setReadPermissions(List<String> readPermissions) {
    }
}
