// Stand-in for the Facebook SDK 3.x Session: sign-in needs Facebook's servers, which can't be reached here.
// A session opens when it is given a token (the login button or a stored token) and closes on logout,
// telling its own callbacks and, while it is the active session, those of every live UiLifecycleHelper.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {

    private static Session activeSession;
    static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
            StatusCallback callback) {
        Session session = new Session();
        session.callbacks.add(callback);
        setActiveSession(session);
        if (accessToken.token != null) {
            session.open(accessToken);
        }
        return session;
    }

    public void open(AccessToken accessToken) {
        this.accessToken = accessToken.token;
        expirationDate = accessToken.expires;
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState newState) {
        state = newState;
        List<StatusCallback> toCall = new ArrayList<StatusCallback>(callbacks);
        if (this == activeSession) {
            toCall.addAll(activeSessionCallbacks);
        }
        // Calls back at once on this thread, while the SDK posts callbacks through a handler.
        for (StatusCallback callback : toCall) {
            callback.call(this, state, null);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
