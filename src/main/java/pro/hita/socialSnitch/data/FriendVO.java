/*
 * Holds one friend record, filled either from a database cursor row or from a Facebook JSON
 * object. The detection date and the added or deleted flag are not read by either fill method and
 * must be set separately; the adapter and notification code read them.
 */
package pro.hita.socialSnitch.data;

import android.database.Cursor;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendVO {
	/**
	 * Value for userType that marks Facebook friends.
	 */
	public static String FACEBOOK_USER_TYPE = "facebook";
	
	private String friendId;

	private String name;
	private String email;
	private String picUrl;
	private String userType;
	/**
	 * When the add or removal was detected; the adapter formats it into the row.
	 */
	private Date exDate;
	/**
	 * True when the friend added the user, false when they removed the user.
	 */
	private Boolean isNew;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
	
	public Date getExDate() {
		return exDate;
	}

	public void setExDate(Date exDate) {
		this.exDate = exDate;
	}

	public Boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * The cursor must be on a row that has all five columns; getColumnIndex returns -1 for a
	 * missing one and getString then throws.
	 */
	public void fillFromCursor(Cursor cur) {

		this.setFriendId(cur.getString(cur.getColumnIndex("friendId")));

		this.setName(cur.getString(cur.getColumnIndex("name")));
		this.setEmail(cur.getString(cur.getColumnIndex("email")));
		this.setPicUrl(cur.getString(cur.getColumnIndex("picUrl")));
		this.setUserType(cur.getString(cur.getColumnIndex("userType")));
	}

	/**
	 * The name joins first and last with a space, so "Ana" and "Ruiz" give "Ana Ruiz"; userType is
	 * left unset.
	 */
	public void fillFromJSON(JSONObject friendJSON) {
		
		try {
			this.setFriendId(friendJSON.getString("uid"));
			this.setName(friendJSON.getString("first_name").concat(" ").concat(friendJSON.getString("last_name")));
			this.setEmail(friendJSON.getString("email"));
			this.setPicUrl(friendJSON.getString("pic_big"));
		} catch (JSONException e) {
			// A missing key stops the fill; fields set before it keep their new values and later
			// ones stay as they were.
			e.printStackTrace();
		}
	}
}
