/*
 * Decides where the app starts, using the network state and the stored Facebook login. onCreate
 * wires the Facebook SDK's lifecycle helper to a status callback, prepares FriendsDataAccess with
 * the application context, and then checks the network. Without a connected network it shows
 * NoInternetDialog and goes no further. If a login is already stored, it goes straight to
 * SnitchListActivity. Otherwise the login button stays on screen until the callback sees an opened
 * session. The callback then saves the login and starts the first friends load, whose end calls
 * getFacebookFriendsFinished with this activity.
 */
package pro.hita.socialSnitch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.dialog.NoInternetDialog;
import pro.hita.socialSnitch.interfaces.GetFacebookFriendsCallerInterface;

/**
 * The start: goes to the movements list once logged in on Facebook; else shows the login button
 * and, when the session opens, saves it and loads the friends for the first time.
 */
public class MainActivity extends ActionBarActivity implements GetFacebookFriendsCallerInterface {

    /**
     * Passes the activity's lifecycle to the Facebook SDK; of the lifecycle events, only onCreate
     * and onDestroy are forwarded here.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Reacts only to an opened session; every other state and any exception passed in are ignored.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                FriendsDataAccess.saveLoginInfo(session);
                // Passing this activity as the caller makes getFacebookFriendsFinished run when
                // the load ends, which opens the movements list.
                FriendsDataAccess.getFacebookFriends(MainActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The helper is built with the callback before its onCreate gets the saved state, so
        // session changes during creation reach the callback.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        // Done before the login check below and before any callback, both of which go through
        // FriendsDataAccess.
        FriendsDataAccess.init(getApplicationContext());

        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; both cases only show the
        // dialog, so even a stored login does not skip ahead offline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            new NoInternetDialog().show(getSupportFragmentManager(), "noInternetDialog");
        } else if (FriendsDataAccess.isFacebookLoggedInAlready()) {
            // Reuses the same exit as the end of a first load, so friends are not fetched again
            // here when a login already exists.
            getFacebookFriendsFinished();
        }
    }

    @Override
    public void getFacebookFriendsFinished() {
        startActivity(new Intent(this, SnitchListActivity.class));
        // Finishing removes this screen from the back stack, so leaving the list does not come
        // back to the login.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
}
