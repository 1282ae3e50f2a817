/*
 * Drives MainActivity through Robolectric for three start cases: no network, a login through the
 * button, and a session that is already open. setUp points the Graph requests at a temporary
 * folder, and tearDown destroys the activity so that its onDestroy runs after every test.
 */
package pro.hita.socialSnitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pro.hita.socialSnitch.data.FriendsDataAccess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Built first in setUp: it clears any active session, sends Graph requests to the folder and
     * queues AsyncTask work until runBackground.
     */
    private GraphFolder graph;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        graph = new GraphFolder(folder.getRoot());
        controller = Robolectric.buildActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void withoutNetworkTheDialogShowsAndAcceptFinishes() {
        // A null active network sends onCreate into the no-internet branch.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        MainActivity activity = controller.setup().get();

        // Accepting NoInternetDialog must close the activity; idle runs the work the click posts
        // to the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginStoresTheFriendsSchedulesTheAlarmAndOpensTheList() throws Exception {
        graph.reply(GraphFolder.friend("1", "Ann", "file:/a"), GraphFolder.friend("2", "Bob", "file:/b"));
        controller.setup();

        // The click opens a session. The status callback then saves the login and requests
        // friends, and runBackground completes that request and its callback.
        controller.get().findViewById(R.id.loginButton).performClick();
        graph.runBackground();

        assertEquals(2, FriendsDataAccess.getFriendsNumber());
        // A first load stores friends without recording any of them as movements.
        assertTrue(FriendsDataAccess.getFriendsVOMovements(true).isEmpty());
        // The first load also leaves a daily alarm scheduled.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm());
        // getFacebookFriendsFinished has started the list.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SnitchListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAnOpenSessionItGoesStraightToTheList() {
        // Opened before setup, so onCreate finds the login and goes to the list without any
        // background run.
        GraphFolder.openSession();
        MainActivity activity = controller.setup().get();

        assertEquals(SnitchListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
