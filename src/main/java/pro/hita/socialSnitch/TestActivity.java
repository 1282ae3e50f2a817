/*
 * Has no layout: on creation it calls FriendsDataAccess's init with the application context, then
 * createFacebookSession, then getFacebookFriends.
 */
package pro.hita.socialSnitch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pro.hita.socialSnitch.data.FriendsDataAccess;

public class TestActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FriendsDataAccess.init(getApplicationContext());
		FriendsDataAccess.createFacebookSession();
		FriendsDataAccess.getFacebookFriends();
	}

}
