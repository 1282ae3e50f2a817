/*
 * A mutable holder that pairs a Bitmap with a FriendVO so both can be passed as one object; both
 * fields stay null until set.
 */
package pro.hita.socialSnitch.util;

import android.graphics.Bitmap;

import pro.hita.socialSnitch.data.FriendVO;

public class FriendBitmap {

	private Bitmap bitmap;
	private FriendVO friend;
	
	
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public FriendVO getFriend() {
		return friend;
	}
	public void setFriend(FriendVO friend) {
		this.friend = friend;
	}
	
	
}
