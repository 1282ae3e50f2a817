/*
 * Tests the friends check end to end: a stored friend list, a Graph reply read from a file, the
 * movements recorded from the difference, and one notification for each movement. GraphFolder
 * queues AsyncTask work, so each runBackground call finishes one stage and then runs its
 * main-thread follow-ups. setUp saves a login, stores three friends through a first load, and then
 * drops the active session, so every test starts as a new process with only the stored login. The
 * tests cover the daily alarm, a disabled service, vibration off, a malformed entry, an unreadable
 * reply, a schema upgrade and a session with no expiry.
 */
package pro.hita.socialSnitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.hita.socialSnitch.GraphFolder.friend;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pro.hita.socialSnitch.alarm.AlarmReceiver;
import pro.hita.socialSnitch.data.FriendVO;
import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.data.FriendsSQLiteOpenHelper;

@RunWith(RobolectricTestRunner.class)
public class FriendsCheckTest {

    /**
     * Holds the fql reply and the picture files that GraphFolder serves in place of the Graph
     * service.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GraphFolder graph;
    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * Picture URLs, which also serve as the notification tags the tests look up.
     */
    private String picAnn, picBob, picCid, picDan;

    /** A stored login and a first check of Ann, Bob and Cid; then a new process, with no session. */
    @Before
    public void setUp() throws Exception {
        graph = new GraphFolder(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        picAnn = graph.picture("ann");
        picBob = graph.picture("bob");
        picCid = graph.picture("cid");
        picDan = graph.picture("dan");
        FriendsDataAccess.init(app);
        // An open session is needed so saveLoginInfo has a token to store; later checks must
        // rebuild their session from what is saved here.
        GraphFolder.openSession();
        FriendsDataAccess.saveLoginInfo(Session.getActiveSession());
        graph.reply(friend("1", "Ann", picAnn), friend("2", "Bob", picBob), friend("3", "Cid", picCid));
        // The first load only stores the friends; later checks compare new replies against them.
        FriendsDataAccess.getFacebookFriends();
        graph.runBackground();
        // Without this, later checks could reuse the open session instead of the stored login.
        Session.setActiveSession(null);
    }

    @Test
    public void theDailyAlarmRecordsTheMovementsAndNotifiesThem() throws Exception {
        // Compared with the stored list, one friend is gone, one is new and one has a new first
        // name. The expected results below show that a rename updates the stored name but is not a
        // movement.
        graph.reply(friend("1", "Ann", picAnn), friend("3", "Cyd", picCid), friend("4", "Dan", picDan));

        // An empty intent is enough to start a check.
        new AlarmReceiver().onReceive(app, new Intent());
        graph.runBackground();

        assertEquals("[Bob Doe removed, Dan Doe added]", movements());
        assertEquals("[Ann Doe, Cyd Doe, Dan Doe]", friendNames());
        // Each notification is tagged with the friend's picture URL and has id 0. It vibrates by
        // default, has no large icon yet, and opens MainActivity when tapped.
        for (String picture : new String[]{picBob, picDan}) {
            Notification notification = notifications.getNotification(picture, 0);
            assertNotNull(notification.vibrate);
            assertNull(notification.getLargeIcon());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Two movements give exactly two notifications; the rename adds none.
        assertEquals(2, notifications.size());

        // A second pass runs the picture downloads queued by the first, which then add the large
        // icons.
        graph.runBackground();

        assertNotNull(notifications.getNotification(picBob, 0).getLargeIcon());
        assertNotNull(notifications.getNotification(picDan, 0).getLargeIcon());
    }

    @Test
    public void withTheServiceOffMovementsAreRecordedButNotNotified() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_use_service", false).commit();
        graph.reply(friend("1", "Ann", picAnn), friend("3", "Cid", picCid));

        Robolectric.buildActivity(TestActivity.class).setup();
        graph.runBackground();

        assertEquals("[Bob Doe removed]", movements());
        // The check still records the removal, but with the service off nothing is posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void withVibrationOffTheNotificationHasNoVibrationPattern() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_use_vibration", false).commit();
        graph.reply(friend("1", "Ann", picAnn), friend("3", "Cid", picCid));

        new AlarmReceiver().onReceive(app, new Intent());
        graph.runBackground();

        Notification notification = notifications.getNotification(picBob, 0);
        // Turning vibration off removes only the vibration pattern; the sound stays.
        assertNull(notification.vibrate);
        assertNotNull(notification.sound);
    }

    /** The check runs on a thread of its own, so that a check that never ends fails the test. */
    @Test
    public void aMalformedEntryIsSkippedAndTheRestProcessed() throws Exception {
        // The first entry has only a first name. The rest are the three stored friends plus one
        // new one.
        GraphObject reply = new GraphObject(new JSONObject().put("data", new JSONArray(Arrays.asList(
                new JSONObject().put("first_name", "Eve"), friend("1", "Ann", picAnn),
                friend("2", "Bob", picBob), friend("3", "Cid", picCid), friend("4", "Dan", picDan)))));

        // A daemon thread cannot keep the JVM alive if the check hangs. get with a 20-second limit
        // then throws TimeoutException and fails the test.
        Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }).submit(() -> FriendsDataAccess.checkFacebookFriendsList(reply)).get(20, TimeUnit.SECONDS);

        assertEquals("[Dan Doe added]", movements());
        // Four friends means the three stored plus the new one; the malformed entry was not
        // stored.
        assertEquals(4, FriendsDataAccess.getFriendsNumber());
    }

    @Test
    public void anUnreadableReplyChangesNothingAndStillCallsBack() throws Exception {
        // The fql file is not JSON, so the request cannot produce a friend list.
        graph.write("not a reply");
        // A one-element array lets the lambda record the call; a plain local would have to be
        // effectively final.
        boolean[] calledBack = {false};

        // Rebuilds a session from the stored login, since setUp cleared the active one.
        FriendsDataAccess.createFacebookSession();
        FriendsDataAccess.getFacebookFriends(() -> calledBack[0] = true);
        graph.runBackground();

        // The caller is called back even on failure, and the stored friends and movements stay as
        // they were.
        assertTrue(calledBack[0]);
        assertEquals("[]", movements());
        assertEquals("[Ann Doe, Bob Doe, Cid Doe]", friendNames());
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNewerSchemaVersionKeepsTheStoredFriends() {
        // Opening the helper at version 2 makes SQLiteOpenHelper run its upgrade if the stored
        // version is lower; the friends must survive that.
        new FriendsSQLiteOpenHelper(app, "DBFriends", null, 2).getWritableDatabase().close();

        assertEquals("[Ann Doe, Bob Doe, Cid Doe]", friendNames());
    }

    @Test
    public void aSessionWithNoExpiryKeepsTheStoredLogin() {
        // The token that saveLoginInfo stored in setUp.
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("com.facebook.sdk.AccessToken", null);

        // A fresh Session has no expiry, and saving it must leave the stored token unchanged.
        FriendsDataAccess.saveLoginInfo(new Session());

        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("com.facebook.sdk.AccessToken", null));
    }

    /**
     * Sorted so the result does not depend on the order in which rows are read.
     */
    private static String movements() {
        List<String> movements = new ArrayList<>();
        for (FriendVO movement : FriendsDataAccess.getFriendsVOMovements(true)) {
            movements.add(movement.getName() + (movement.getIsNew() ? " added" : " removed"));
        }
        movements.sort(null);
        return movements.toString();
    }

    private static String friendNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = FriendsDataAccess.getFriends();
        while (cursor.moveToNext()) {
            // Column 1 holds the full name, with first and last name joined as the expected
            // strings show.
            names.add(cursor.getString(1));
        }
        cursor.close();
        names.sort(null);
        return names.toString();
    }
}
