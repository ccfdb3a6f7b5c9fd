package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x Session. The Facebook service is not rebuilt: a session only
 * holds a plain access token string, which the stub API server accepts. LoginButton opens one.
 * <p>
 * As in the SDK, every UiLifecycleHelper between onResume and onPause hears about state changes of
 * the active session.
 */
public class Session {

    private static Session sActiveSession;
    private static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

    private SessionState mState;
    private String mAccessToken;

    /**
     * Private, so sessions come only from openActiveSessionWithAccessToken; the SDK's Session has
     * a public constructor.
     */
    private Session(String accessToken) {
        mAccessToken = accessToken;
        mState = SessionState.OPENED;
    }

    /**
     * May be null when no session was ever opened.
     */
    public static Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * Makes an opened session with the given token the active session, and tells the registered
     * callbacks.
     */
    public static Session openActiveSessionWithAccessToken(String accessToken) {
        sActiveSession = new Session(accessToken);
        sActiveSession.notifyCallbacks();
        return sActiveSession;
    }

    /**
     * The SDK's Session takes callbacks per session through a public addCallback; here one static
     * list serves every active session.
     */
    static void addActiveSessionCallback(StatusCallback callback) {
        if (!sActiveSessionCallbacks.contains(callback)) {
            sActiveSessionCallbacks.add(callback);
        }
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        sActiveSessionCallbacks.remove(callback);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /**
     * The session stays the active one, in the CLOSED state and without a token.
     */
    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mState = SessionState.CLOSED;
        notifyCallbacks();
    }

    private void notifyCallbacks() {
        // A copy, because a callback may finish its activity and unregister while being called.
        for (StatusCallback callback : new ArrayList<StatusCallback>(sActiveSessionCallbacks)) {
            callback.call(this, mState, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
