/*
 * Drives SettingsActivity and its SettingsFragment through Robolectric and checks what each
 * setting leaves behind. The checkbox toggles must persist. The service toggle also switches the
 * daily alarm, the boot receiver component and the presence of the time and vibration settings.
 * The time setting must store the hour and minute and reschedule the alarm. The login button in
 * its logout role must clear the stored friends and return to MainActivity.
 */
package pro.hita.socialSnitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TimePicker;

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
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

import pro.hita.socialSnitch.alarm.StartSnitchInBootReceiver;
import pro.hita.socialSnitch.data.FriendVO;
import pro.hita.socialSnitch.data.FriendsDataAccess;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private SharedPreferences preferences;
    private ShadowAlarmManager alarms;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        // Kept only for its side effects: no active session, Graph requests served from the
        // folder, and background work held in a queue.
        new GraphFolder(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        FriendsDataAccess.init(app);
        controller = Robolectric.buildActivity(SettingsActivity.class);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void start() {
        activity = controller.setup().get();
        // The fragment is a framework fragment, so it is found through getFragmentManager and not
        // the support manager.
        settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settingsFragment);
    }

    private void click(String key) {
        // Clicks the way a tap on the screen would; idle then runs what the click posted, such as
        // preference listeners and screen changes.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(String key) {
        return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
    }

    /**
     * Reads the enabled setting that the service toggle writes for the boot receiver.
     */
    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, StartSnitchInBootReceiver.class));
    }

    @Test
    public void theTogglesStoreTheirStateAndTheServiceTogglesAlarmBootAndDependents() {
        start();
        // All three toggles start checked when nothing has been stored yet.
        assertTrue(checked("preference_see_new") && checked("preference_use_service") && checked("preference_use_vibration"));

        click("preference_see_new");
        click("preference_use_vibration");
        assertFalse(preferences.getBoolean("preference_see_new", true));
        assertFalse(preferences.getBoolean("preference_use_vibration", true));

        // Turning the service off cancels the alarm, disables the boot receiver and takes the time
        // and vibration settings off the screen, which is why findPreference returns null for
        // them.
        click("preference_use_service");
        assertFalse(preferences.getBoolean("preference_use_service", true));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertNull(settings.findPreference("preference_notification_time"));
        assertNull(settings.findPreference("preference_use_vibration"));

        // Turning it back on restores all three effects.
        click("preference_use_service");
        assertTrue(preferences.getBoolean("preference_use_service", false));
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertNotNull(settings.findPreference("preference_notification_time"));
        assertNotNull(settings.findPreference("preference_use_vibration"));
    }

    @Test
    public void theScreenOpensWithTheStoredStates() {
        // States stored before the screen opens must decide both the checkboxes and which settings
        // are present.
        preferences.edit().putBoolean("preference_see_new", false)
                .putBoolean("preference_use_service", false).commit();
        start();

        assertFalse(checked("preference_see_new"));
        assertFalse(checked("preference_use_service"));
        assertNull(settings.findPreference("preference_notification_time"));
        assertNull(settings.findPreference("preference_use_vibration"));
    }

    @Test
    public void choosingATimeStoresItAndReschedulesTheAlarm() {
        start();

        click("preference_notification_time");
        TimePreference time = (TimePreference) settings.findPreference("preference_notification_time");
        // The TimePicker built in onCreateDialogView is the first child of the dialog's custom
        // frame.
        TimePicker picker = (TimePicker) ((ViewGroup) time.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(7);
        picker.setMinute(30);
        ((android.app.AlertDialog) time.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Stored under the key plus .hour and .minute, and the summary pads both to two digits.
        assertEquals(7, preferences.getInt("preference_notification_time.hour", 12));
        assertEquals(30, preferences.getInt("preference_notification_time.minute", 0));
        assertEquals("07:30", time.getSummary());
        // Only the hour and minute are checked, since the trigger may fall today or tomorrow.
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
    }

    @Test
    public void logoutClearsTheFriendsAndReturnsToTheLogin() {
        GraphFolder.openSession();
        // A friend and a movement are stored so the logout has data to clear.
        FriendsDataAccess.newFriend("1", "Ann Doe", "ann@mail.test", "file:/ann", FriendVO.FACEBOOK_USER_TYPE);
        FriendsDataAccess.newFriendMovement("1", "Ann Doe", "ann@mail.test", "file:/ann", FriendVO.FACEBOOK_USER_TYPE, new Date(), true);
        start();

        // With a session open, the login button acts as logout.
        activity.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, FriendsDataAccess.getFriendsNumber());
        assertTrue(FriendsDataAccess.getFriendsVOMovements(true).isEmpty());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP lets the returning MainActivity replace the activities above it in the task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Started with that intent, MainActivity neither moves on nor finishes, because no login
        // is stored any more.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
        main.destroy();
    }
}
