/*
 * Drives SnitchListActivity over two stored movements, one friend who added the user and one who
 * removed them a day later. The tests cover the rows and their order, the pictures loaded in the
 * background, the preference that hides additions, deleting one friend's movements from a long
 * press, deleting everything from the menu, and opening the settings. Each deletion goes through a
 * confirmation dialog, and only its positive button deletes. After a deletion the list reloads,
 * and an empty list is swapped for a placeholder view.
 */
package pro.hita.socialSnitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import pro.hita.socialSnitch.data.FriendVO;
import pro.hita.socialSnitch.data.FriendsDataAccess;

@RunWith(RobolectricTestRunner.class)
public class SnitchListActivityTest {

    /**
     * The two instants are exactly 86400000 ms (one day) apart, which fixes their order in the
     * list.
     */
    private static final Date JAN_1 = new Date(1704103200000L);
    private static final Date JAN_2 = new Date(1704189600000L);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GraphFolder graph;
    private Application app;
    private String picAnn;
    private ActivityController<SnitchListActivity> controller;
    private SnitchListActivity activity;
    private ListView list;

    /** Ann added the user on January 1st, and Bob removed them on January 2nd. */
    @Before
    public void setUp() throws Exception {
        graph = new GraphFolder(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        picAnn = graph.picture("ann");
        FriendsDataAccess.init(app);
        // The last argument marks an addition when true and a removal when false.
        FriendsDataAccess.newFriendMovement("1", "Ann Doe", "ann@mail.test", picAnn, FriendVO.FACEBOOK_USER_TYPE, JAN_1, true);
        FriendsDataAccess.newFriendMovement("2", "Bob Doe", "bob@mail.test", graph.picture("bob"), FriendVO.FACEBOOK_USER_TYPE, JAN_2, false);
        controller = Robolectric.buildActivity(SnitchListActivity.class);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void start() {
        activity = controller.setup().get();
        list = activity.findViewById(R.id.lvMixedFriends);
    }

    /**
     * Reads rows by position, so the list must already be laid out, as setup does.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId reports which drawable resource the row's icon was built from.
     */
    private int icon(int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.ivFacebookIcon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * The first idle lets the dialog fragment finish showing, and the second runs the deletion the
     * button triggers.
     */
    private void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListShowsTheMovementsNewestFirstWithTheirAvatars() {
        start();

        assertEquals(2, list.getChildCount());
        assertEquals("Bob Doe", text(0, R.id.tvUsername));
        assertEquals("Removed you on Facebook", text(0, R.id.tvReason));
        // Only the minutes are fixed, because the day and hour shown depend on the default time
        // zone.
        assertTrue(text(0, R.id.tvFriendAdded).matches("Detected on 0[12]/01/2024 \\d\\d:00"));
        // A removal uses fb_ex_icon and an addition uses fb_icon.
        assertEquals(R.drawable.fb_ex_icon, icon(0));
        assertEquals("Ann Doe", text(1, R.id.tvUsername));
        assertEquals("Added you on Facebook", text(1, R.id.tvReason));
        assertEquals(R.drawable.fb_icon, icon(1));
        // The placeholder stays hidden while there are movements to show.
        assertEquals(View.GONE, activity.findViewById(R.id.llSystemConfigured).getVisibility());

        // The avatar downloads run only now; after them the row's image is a bitmap.
        graph.runBackground();

        ImageView avatar = list.getChildAt(1).findViewById(R.id.imgAvatar);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withSeeNewOffOnlyRemovalsShow() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_see_new", false).commit();
        start();

        // With additions hidden, the only row left is the removal.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob Doe", ((FriendVO) list.getItemAtPosition(0)).getName());
    }

    @Test
    public void aLongPressDeletesThatFriendsMovementsOnlyWhenAccepted() {
        start();
        // Row 0 is the newer movement, the removal.
        View bobRow = list.getChildAt(0);

        list.getOnItemLongClickListener().onItemLongClick(list, bobRow, 0, 0);
        // Cancel must leave both movements stored.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, FriendsDataAccess.getFriendsVOMovements(true).size());

        list.getOnItemLongClickListener().onItemLongClick(list, bobRow, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the list reloads without that friend's row, and a toast confirms the
        // deletion.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann Doe", ((FriendVO) list.getItemAtPosition(0)).getName());
        assertEquals(app.getString(R.string.friend_movement_deleted_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanAllDeletesEveryMovementOnlyWhenAcceptedAndLaterOnesShowAgain() {
        start();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clean));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, FriendsDataAccess.getFriendsVOMovements(true).size());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clean));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(FriendsDataAccess.getFriendsVOMovements(true).isEmpty());
        // Once the list is empty, the placeholder takes its place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSystemConfigured).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(app.getString(R.string.friends_movements_deleted_ok), ShadowToast.getTextOfLatestToast());

        FriendsDataAccess.newFriendMovement("3", "Cid Doe", "cid@mail.test", picAnn, FriendVO.FACEBOOK_USER_TYPE, new Date(), false);
        // Pausing and resuming reloads the list, so a movement detected after cleaning shows up
        // again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llSystemConfigured).getVisibility());
    }

    @Test
    public void theSettingsItemOpensTheSettings() {
        start();

        // The settings item must start SettingsActivity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
