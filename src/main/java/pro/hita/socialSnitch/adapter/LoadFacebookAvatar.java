/*
 * Downloads a friend's avatar off the UI thread, then posts a notification saying that friend
 * added or deleted the user, with the friend's name put into the message and the avatar attached.
 */
package pro.hita.socialSnitch.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import pro.hita.socialSnitch.R;
import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.util.FriendBitmap;

public class LoadFacebookAvatar extends AsyncTask<FriendBitmap, Integer, FriendBitmap> {
	
	/**
	 * Must be set before execute, since onPostExecute reads its message strings through it.
	 */
	public Context applicationContext;

	@Override
	protected FriendBitmap doInBackground(FriendBitmap... fbs) {
   
		FriendBitmap bmAvatar = null;
	
		try {
			// If the download fails, the bitmap stays unset and the notification is still posted.
			bmAvatar = fbs[0];
			URL url = new URL(bmAvatar.getFriend().getPicUrl());
			InputStream stream = (InputStream) url.getContent();
			bmAvatar.setBitmap(BitmapFactory.decodeStream(stream));
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 
		return bmAvatar;
	}

	@Override
	protected void onPostExecute(final FriendBitmap friendBitmap) {
		
		// True selects the "added you" message, false the "deleted you" one; "%friendName" in
		// either is replaced with the friend's name.
		if (friendBitmap.getFriend().getIsNew()) {
			
			FriendsDataAccess.friendNotification(applicationContext.getString(R.string.friend_added_you_facebook).replace("%friendName", friendBitmap.getFriend().getName()), friendBitmap.getFriend(), friendBitmap.getBitmap());

		} else {
			
			FriendsDataAccess.friendNotification(applicationContext.getString(R.string.friend_deleted_you_facebook).replace("%friendName", friendBitmap.getFriend().getName()), friendBitmap.getFriend(), friendBitmap.getBitmap());

		}
	}
}
