package pro.hita.socialSnitch.data;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.hita.socialSnitch.MainActivity;
import pro.hita.socialSnitch.R;
import pro.hita.socialSnitch.adapter.LoadFacebookAvatar;
import pro.hita.socialSnitch.alarm.AlarmReceiver;
import pro.hita.socialSnitch.interfaces.GetFacebookFriendsCallerInterface;
import pro.hita.socialSnitch.util.FriendBitmap;
import pro.hita.socialSnitch.util.MyLog;

/**
 * Access to all the local and remote data about friends
 */
public class FriendsDataAccess {
    /**
     * Shared writable handle opened once by init(); every query and write in this class goes
     * through it, so init() must run before any other method here.
     */
    public static SQLiteDatabase db;
    private static Context applicationContext;

    /**
     * Setup the basic connection to the databases and other initialization tasks
     *
     * @param context the application context
     */
    public static void init(Context context) {
        MyLog.i("Social Snitch - FRIENDS", "Friends Data Access static class correctly initialized - " + context.toString(), context);
        applicationContext = context;
        // Schema version 1 is passed here; raising it makes SQLiteOpenHelper call onUpgrade on the
        // next open instead of onCreate.
        FriendsSQLiteOpenHelper sqLiteOpenHelper = new FriendsSQLiteOpenHelper(context, "DBFriends", null, 1);
        db = sqLiteOpenHelper.getWritableDatabase();
    }

    /**
     * Save essential info of Facebook login into preferences
     *
     * @param session Facebook Session
     */
    public static void saveLoginInfo(Session session) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = prefs.edit();
        if (session.getAccessToken() != null) {
            editor.putString("com.facebook.sdk.AccessToken", session.getAccessToken());
        }
        if (session.getExpirationDate() != null) {
            editor.putLong("com.facebook.sdk.AccessTokenExpires",
                    session.getExpirationDate().getTime());
        }
        editor.commit();
        MyLog.i("Social Snitch - ALARM", "Facebook session saved (" + session.getExpirationDate() + ") in StartSnitchInBootReceiver when device boots", applicationContext);
    }

    /**
     * Create the Facebook session if needed
     */
    public static void createFacebookSession() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
            String accessToken = prefs.getString("com.facebook.sdk.AccessToken", null);
            // A missing preference yields 0, which becomes a Date at the epoch.
            long expirationDate = prefs.getLong("com.facebook.sdk.AccessTokenExpires", 0);
            AccessToken oldToken = AccessToken.createFromExistingAccessToken(
                    accessToken,
                    new Date(expirationDate),
                    null,
                    AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
                    null);
            // Each state change of the restored session is written back to preferences through
            // saveLoginInfo, keeping the stored token and expiry in step with the live session.
            Session.openActiveSessionWithAccessToken(applicationContext, oldToken, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState sessionState, Exception e) {
                    saveLoginInfo(session);
                }
            });
            MyLog.i("Social Snitch - ALARM", "Facebook session restored (" + new Date(expirationDate).toString() + ") in StartSnitchInBootReceiver when device boots", applicationContext);
        }
    }

    /**
     * Get a cursor with all the current friends
     *
     * @return the cursor
     */
    public static Cursor getFriends() {
        return getFriends(null);
    }

    /**
     * Get a cursor with current friends filtered by userType
     *
     * @param userType filter for userType, or null for any
     * @return the cursor
     */
    public static Cursor getFriends(String userType) {
        if (userType != null) {
            // The column list here is the set that FriendVO.fillFromCursor reads in
            // checkExFriends; adding or removing a column should be matched there.
            return db.query("Friends", new String[]{"friendId", "name", "email", "picUrl", "userType"}, "userType=?", new String[]{userType}, null, null, null);
        } else {
            return db.query("Friends", new String[]{"friendId", "name", "email", "picUrl", "userType"}, null, null, null, null, null);
        }
    }

    /**
     * Number of current friends
     *
     * @return current friends number
     */
    public static int getFriendsNumber() {
        return getFriendsNumber(null);
    }

    /**
     * Number of current friends filtered by userType
     *
     * @param userType filter for userType, or null for any
     * @return current friends number
     */
    public static int getFriendsNumber(String userType) {
        Cursor cursor = getFriends(userType);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Check if a given friend exists in the database
     *
     * @param friendId friend's ID
     * @param userType filter for userType
     * @return true if exists
     */
    public static boolean existsFriend(String friendId, String userType) {
        // Matching needs both friendId and userType, so the same ID stored under another network
        // does not count as existing.
        Cursor cursor = db.query("Friends", new String[]{"friendId"}, "friendId=? AND userType=?", new String[]{friendId, userType}, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Save a new friend in the database
     *
     * @param friendId friend's ID
     * @param name     friend's name
     * @param email    friend's e-mail
     * @param picUrl   friend's picture
     * @param userType network info, i.e. "facebook"
     */
    public static void newFriend(String friendId, String name, String email, String picUrl, String userType) {
        ContentValues values = new ContentValues();
        values.put("friendId", friendId);
        values.put("name", name);
        values.put("email", email);
        values.put("picUrl", picUrl);
        values.put("userType", userType);
        db.insert("Friends", null, values);
    }

    /**
     * Only name, email and picUrl are rewritten; the row is matched by friendId alone, so rows
     * with that ID under any userType are updated.
     */
    public static void updateFriendVO(FriendVO friend) {
        ContentValues values = new ContentValues();
        values.put("name", friend.getName());
        values.put("email", friend.getEmail());
        values.put("picUrl", friend.getPicUrl());
        db.update("Friends", values, "friendId=?", new String[]{friend.getFriendId()});
    }

    /**
     * Remove all the friends from the local database
     */
    public static void removeAllFriends() {
        db.delete("Friends", null, null);
    }

    /**
     * Remove a friend from the local database
     *
     * @param friendId ID of the friend to be removed
     */
    public static void removeFriend(String friendId) {
        db.delete("Friends", "friendId=?", new String[]{friendId});
    }

    /**
     * Get all the movements in the friend list, i.e. new or deleted friends in the network. New
     * movements are filtered out.
     *
     * @return the friend movement list cursor
     */
    public static Cursor getFriendsMovements() {
        return getFriendsMovements(false);
    }

    /**
     * Get all the movements in the friend list, i.e. new or deleted friends in the network
     *
     * @param includeNewMovements if true also include newMovements in the result
     * @return the friend movement list cursor
     */
    public static Cursor getFriendsMovements(boolean includeNewMovements) {
        if (includeNewMovements) {
            return db.query("FriendsMovements", new String[]{"friendId", "name", "email", "picUrl", "userType", "exDate", "isNew"}, null, null, null, null, "exDate DESC");
        } else {
            // isNew is stored as 1 or 0 by newFriendMovement, so the string "0" selects only
            // removals, newest exDate first.
            return db.query("FriendsMovements", new String[]{"friendId", "name", "email", "picUrl", "userType", "exDate", "isNew"}, "isNew=?", new String[]{"0"}, null, null, "exDate DESC");
        }
    }

    /**
     * Same as above but the result is returned as a list of FriendVO including isNew info. New
     * movements are filtered out.
     *
     * @return list of FriendVO objects
     */
    public static List<FriendVO> getFriendsVOMovements() {
        return getFriendsVOMovements(false);
    }

    /**
     * Same as above but the result is returned as a list of FriendVO including isNew info. New
     * movements are filtered out, unless the explicit request.
     *
     * @param includeNewMovements if true also include newMovements in the result
     * @return list of FriendVO objects
     */
    public static List<FriendVO> getFriendsVOMovements(boolean includeNewMovements) {
        List<FriendVO> returnList = new ArrayList<FriendVO>();
        Cursor cursor = FriendsDataAccess.getFriendsMovements(includeNewMovements);
        while (cursor.moveToNext()) {
            FriendVO friendVO = new FriendVO();
            friendVO.setFriendId(cursor.getString(cursor.getColumnIndex("friendId")));
            friendVO.setName(cursor.getString(cursor.getColumnIndex("name")));
            friendVO.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            friendVO.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
            friendVO.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
            // exDate holds milliseconds since the epoch, as written from Date.getTime() in
            // newFriendMovement.
            friendVO.setExDate(new Date(cursor.getLong(cursor.getColumnIndex("exDate"))));
            friendVO.setIsNew(cursor.getInt(cursor.getColumnIndex("isNew")) != 0);
            returnList.add(friendVO);
        }
        cursor.close();
        return returnList;
    }

    /**
     * Save the new Friend Movement in the local table
     *
     * @param friendId friend's ID
     * @param name     friend's name
     * @param email    friend's e-mail
     * @param picUrl   friend's picture
     * @param userType network info, i.e. "facebook"
     */
    public static void newFriendMovement(String friendId, String name, String email, String picUrl, String userType, Date date, Boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("friendId", friendId);
        values.put("name", name);
        values.put("email", email);
        values.put("picUrl", picUrl);
        values.put("userType", userType);
        values.put("exDate", date.getTime());
        values.put("isNew", isNew ? 1 : 0);
        db.insert("FriendsMovements", null, values);
    }

    /**
     * Remove all the Friend Movements from the local table
     */
    public static void removeAllFriendsMovements() {
        db.delete("FriendsMovements", null, null);
    }

    /**
     * Remove a Friend Movement from the local table
     *
     * @param movementId ID of the movement to be removed (corresponds to friendId)
     */
    public static void removeFriendMovement(String movementId) {
        // Movements carry no key of their own, so this removes every movement recorded for that
        // friendId, both additions and removals.
        db.delete("FriendsMovements", "friendId=?", new String[]{movementId});
    }

    /**
     * Call getFacebookFriends with the null callback
     */
    public static void getFacebookFriends() {
        getFacebookFriends(null);
    }

    /**
     * Perform an async Graph GET request on Facebook to get the updated friends list, then check for changes in the friends list and save
     * those into the database.
     *
     * @param callingClass reference to the object implementing the callerInterface
     */
    public static void getFacebookFriends(final GetFacebookFriendsCallerInterface callingClass) {
        // FQL query: the logged-in user's friends with the fields that FriendVO.fillFromJSON and
        // existFacebookFriend read (uid, first_name, last_name, email, pic_big).
        String fqlQuery = "SELECT uid, first_name, last_name, email, pic_big FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        MyLog.i("Social Snitch - FRIENDS", "Getting Facebook friends", applicationContext);
        Request request = new Request(Session.getActiveSession(), "/fql", params, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                MyLog.i("Social Snitch - FRIENDS", "Friends received + " + response.toString(), applicationContext);
                // A null graph object (for example on a failed request) gives an empty list, so no
                // notifications are sent but the caller is still told the work is finished.
                List<FriendVO> friends = checkFacebookFriendsList(response.getGraphObject());

                //send notifications for results if enabled in preferences
                SharedPreferences prefs = null;
                try {
                    prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                } catch (NullPointerException ex) {
                }
                // Notifications default to on: they are sent when the preference is unset or when
                // preferences could not be read.
                if (prefs == null || prefs.getBoolean(applicationContext.getString(R.string.preference_use_service), true)) {
                    for (FriendVO friendVO : friends) {
                        if (friendVO.getIsNew()) {
                            friendNotification(applicationContext.getString(R.string.friend_added_you_facebook).replace("%friendName", friendVO.getName()), friendVO);
                        } else {
                            friendNotification(applicationContext.getString(R.string.friend_deleted_you_facebook).replace("%friendName", friendVO.getName()), friendVO);
                        }
                    }
                }

                // The caller is notified only after the database has been updated and
                // notifications have been posted.
                if (callingClass != null) {
                    callingClass.getFacebookFriendsFinished();
                }

            }
        });
        Request.executeBatchAsync(request);
    }

    /**
     * Check for differences in the friends of the logged in user on Facebook
     *
     * @param friendsList Friends list taken from the Facebook Graph query
     */
    public static List<FriendVO> checkFacebookFriendsList(GraphObject friendsList) {
        ArrayList<FriendVO> returnFriends = new ArrayList<FriendVO>();

        if (friendsList != null) {
            // A failed cast or a missing "data" property is not handled here.
            JSONArray currentFriends = (JSONArray) friendsList.getProperty("data");
            // An empty local table is treated as a first run: everything is stored without
            // recording movements, so nobody is reported as a new friend.
            if (getFriendsNumber() > 0) {
                // Ex-friends are checked first, so rows removed there are not visible to
                // checkNewFriends; then new IDs are inserted.
                returnFriends.addAll(checkExFriends(currentFriends));
                returnFriends.addAll(checkNewFriends(currentFriends));
            } else {
                //first time saving friends, no check needed.
                saveAllNewFriends(currentFriends);
                //in this case also the detection service has not been started yet: start it
                AlarmReceiver.startAlarm(applicationContext);
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            SharedPreferences.Editor editor = prefs.edit();
            // The latest-check time is stored only when a graph object was received.
            editor.putLong("pro.hita.socialSnitch.FACEBOOK_LATEST_CHECK", new Date().getTime());
            editor.commit();
        }
        return returnFriends;
    }

    /**
     * Check if any of the friends stored in the local database is not present in the logged in user
     * friends list. Save any update in the local database.
     *
     * @param currentFriends Friends list taken from the Facebook Graph query
     * @return the list of ex friends
     */
    public static List<FriendVO> checkExFriends(JSONArray currentFriends) {
        ArrayList<FriendVO> returnFriends = new ArrayList<FriendVO>();
        Cursor exFriends = getFriends(FriendVO.FACEBOOK_USER_TYPE);
        while (exFriends.moveToNext()) {
            FriendVO friendVO = new FriendVO();
            friendVO.fillFromCursor(exFriends);
            // existFacebookFriend also saves any changed name, email or picture for friends that
            // are still present.
            if (!existFacebookFriend(currentFriends, friendVO)) {
                friendVO.setIsNew(false);
                // The movement is written before the friend row is deleted, so the last known data
                // survives as the ex-friend record.
                newFriendMovement(friendVO.getFriendId(), friendVO.getName(), friendVO.getEmail(), friendVO.getPicUrl(), friendVO.getUserType(), new Date(), false);
                removeFriend(friendVO.getFriendId());
                returnFriends.add(friendVO);
                MyLog.i("Social Snitch - FRIENDS", "New exfriend found: " + friendVO.getName(), applicationContext);
            }
        }
        exFriends.close();
        return returnFriends;
    }

    /**
     * Check if any of the friends in the logged in user friends list is not represented in the local
     * database. Save any new friend in the local database.
     *
     * @param currentFriends Friends list taken from the Facebook Graph query
     * @return the list of new friends
     */
    public static List<FriendVO> checkNewFriends(JSONArray currentFriends) {
        //check for new friends
        ArrayList<FriendVO> returnFriends = new ArrayList<FriendVO>();
        for (int j = 0; j < currentFriends.length(); j++) {
            try {
                JSONObject friend = currentFriends.getJSONObject(j);
                // A lookup by uid for each entry means n remote friends cost n queries.
                if (!existsFriend(friend.getString("uid"), FriendVO.FACEBOOK_USER_TYPE)) {
                    FriendVO friendVO = new FriendVO();
                    friendVO.fillFromJSON(friend);
                    friendVO.setIsNew(true);
                    friendVO.setUserType(FriendVO.FACEBOOK_USER_TYPE);
                    newFriend(friendVO.getFriendId(), friendVO.getName(), friendVO.getEmail(), friendVO.getPicUrl(), friendVO.getUserType());
                    newFriendMovement(friendVO.getFriendId(), friendVO.getName(), friendVO.getEmail(), friendVO.getPicUrl(), friendVO.getUserType(), new Date(), true);
                    returnFriends.add(friendVO);
                    MyLog.i("Social Snitch - FRIENDS", "New friend found: " + friendVO.getName(), applicationContext);
                }
            } catch (JSONException e) {
                // A malformed entry is skipped and the rest are still processed.
                e.printStackTrace();
            }
        }
        return returnFriends;
    }

    /**
     * Save all the friends in the local database
     *
     * @param currentFriends Friends list taken from the Facebook Graph query
     */
    public static void saveAllNewFriends(JSONArray currentFriends) {
        for (int j = 0; j < currentFriends.length(); j++) {
            try {
                JSONObject friend = currentFriends.getJSONObject(j);
                FriendVO friendVO = new FriendVO();
                friendVO.fillFromJSON(friend);
                friendVO.setIsNew(true);
                friendVO.setUserType(FriendVO.FACEBOOK_USER_TYPE);
                newFriend(friendVO.getFriendId(), friendVO.getName(), friendVO.getEmail(), friendVO.getPicUrl(), friendVO.getUserType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if a given friend is still in the Facebook friends list. In case updated info is found,
     * save it in the given friendVO object and in the local database.
     *
     * @param currentFriends Facebook newly loaded friends
     * @param friend         a friend loaded from the local database
     * @return true if the friend is found in the Facebook friends list
     */
    public static boolean existFacebookFriend(JSONArray currentFriends, FriendVO friend) {
        boolean found = false;
        boolean updated = false;
        int i = 0;
        // The scan is linear and stops at the first uid match.
        while (!found && i < currentFriends.length()) {
            try {
                JSONObject currentFriend = currentFriends.getJSONObject(i);
                if (currentFriend.getString("uid").equals(friend.getFriendId())) {
                    found = true;

                    //updates changes in the friend object
                    if (!currentFriend.getString("first_name").concat(" ").concat(currentFriend.getString("last_name")).equals(friend.getName())) {
                        friend.setName(currentFriend.getString("first_name").concat(" ").concat(currentFriend.getString("last_name")));
                        updated = true;
                    }
                    if (!currentFriend.getString("email").equals(friend.getEmail())) {
                        friend.setEmail(currentFriend.getString("email"));
                        updated = true;
                    }
                    if (!currentFriend.getString("pic_big").equals(friend.getPicUrl())) {
                        friend.setPicUrl(currentFriend.getString("pic_big"));
                        updated = true;
                    }

                    //if any change has been found save it
                    if (updated) {
                        updateFriendVO(friend);
                    }

                } else {
                    i++;
                }
            } catch (JSONException e) {
                // A malformed entry is skipped and the rest are still processed.
                e.printStackTrace();
                i++;
            }
        }
        return found;
    }

    /**
     * Check if the Facebook session is already open
     *
     * @return true if it's already open
     */
    public static boolean isFacebookLoggedInAlready() {
        // Requires an active session; getActiveSession() may return null when none has been
        // created.
        return Session.getActiveSession().isOpened();
    }

    /**
     * Create the common notification builder for the system notification bar
     *
     * @param notificationText the text of the notification in string format
     * @param bitmap           avatar of the friend in case it changed its state
     * @return the NotificationCompat Builder
     */
    public static NotificationCompat.Builder createNotificationBuilder(String notificationText, Bitmap bitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext);
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(applicationContext.getString(R.string.new_change_friends_list));
        builder.setContentText(notificationText);
        return builder;
    }

    /**
     * Build and send the system notification for an updated friend, so called without a bitmap. I'm
     * fetching in background the Avatar for the user and in case I'll update the notification with it.
     *
     * @param notificationText the text of the notification in string format
     * @param friendVO         the new update friend
     */
    public static void friendNotification(String notificationText, final FriendVO friendVO) {
        MyLog.i("Social Snitch - NOTIFICATION", "Notification sent: " + notificationText, applicationContext);
        // The notification is posted at once without an avatar so sound and vibration fire
        // immediately; the avatar load later posts again under the same tag.
        friendNotification(notificationText, friendVO, null);

        //to run in background and update the notification
        FriendBitmap friendBitmap = new FriendBitmap();
        friendBitmap.setFriend(friendVO);
        LoadFacebookAvatar loadFacebookAvatar = new LoadFacebookAvatar();
        loadFacebookAvatar.applicationContext = applicationContext;
        loadFacebookAvatar.execute(friendBitmap);
    }

    /**
     * Build and send the system notification for an updated friend, updated version with avatar bitmap.
     * Use the friendVO.picUrl as notification tag, so that older notifications for that friend
     * get updated instead of queued.
     *
     * @param notificationText the text of the notification in string format
     * @param bitmap           avatar of the friend in case it changed its state
     * @param friendVO         needed to get the notification tag
     */
    public static void friendNotification(String notificationText, FriendVO friendVO, Bitmap bitmap) {
        MyLog.i("Social Snitch - NOTIFICATION", "Notification updated: " + notificationText, applicationContext);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        NotificationCompat.Builder builder = createNotificationBuilder(notificationText, bitmap);

        //build what happens on notification click
        Intent resultIntent = new Intent(applicationContext, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        //do the sound and vibration only on the first notification, not if updated after the image load
        if (bitmap == null) {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Off and on times in milliseconds: start after 500 ms, vibrate 500 ms, pause 500 ms,
            // vibrate 500 ms.
            long[] pattern = {500, 500, 500, 500};
            if (prefs.getBoolean(applicationContext.getString(R.string.preference_use_vibration), true)) {
                builder.setVibrate(pattern);
            }
            builder.setSound(sound);
        }
        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager nManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //use the picture URL as notification tag
        nManager.notify(friendVO.getPicUrl(), 0, builder.build());
    }

}
