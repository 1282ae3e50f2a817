// Stand-in for the Facebook SDK 3.x LoginButton: sign-in needs Facebook's servers, which can't be reached
// here, so logging in opens the active session at once with a token and an expiry date, and logging out
// closes it and clears the token.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.Session;

import java.util.Date;
import java.util.UUID;

public class LoginButton extends Button {

    private static final long SIXTY_DAYS = 60L * 24 * 60 * 60 * 1000;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    // Logs out at once; the SDK's button asks for confirmation first.
                    session.closeAndClearTokenInformation();
                } else {
                    if (session == null || session.isClosed()) {
                        session = new Session();
                        Session.setActiveSession(session);
                    }
                    session.open(AccessToken.createFromExistingAccessToken(UUID.randomUUID().toString(),
                            new Date(System.currentTimeMillis() + SIXTY_DAYS), null, null, null));
                }
                showState();
            }
        });
    }

    private void showState() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }
}
