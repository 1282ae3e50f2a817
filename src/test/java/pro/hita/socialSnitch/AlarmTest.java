/*
 * Checks alarm scheduling with Robolectric's shadow AlarmManager, which records alarms instead of
 * firing them. setUp moves the default time zone so the local hour is 10, and tearDown puts the
 * old zone back. One test drives StartSnitchInBootReceiver with different intents and with the
 * service preference on and off. The other feeds AlarmReceiver.startAlarm different latest-check
 * times and preferred hours, then reads the first trigger time.
 */
package pro.hita.socialSnitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import pro.hita.socialSnitch.alarm.AlarmReceiver;
import pro.hita.socialSnitch.alarm.StartSnitchInBootReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final long HOUR = 60 * 60 * 1000;

    /**
     * Taken when the test instance is built, before setUp changes the default, so tearDown can
     * restore it for later tests in the same JVM.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences preferences;
    private ShadowAlarmManager alarms;

    /** A time zone in which it is now between 10:00 and 11:00, so no case crosses midnight. */
    @Before
    public void setUp() {
        // Picks the offset that makes the local hour 10. With UTC hour 15: (10 - 15 + 36) % 24 -
        // 12 = 31 % 24 - 12 = -5. With UTC hour 3: 43 % 24 - 12 = 7. Adding 36 keeps the sum
        // positive (at least 23), and the result stays within -12 to +11.
        int offset = (10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        // %+03d always writes a sign and two digits, giving names like GMT-05:00 or GMT+07:00.
        // Fixed-offset zones have no daylight saving, so adding 24 hours always lands on the next
        // day.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void onBootTheAlarmIsSetUnlessTheServiceIsOff() {
        // Any action other than boot completed must schedule nothing.
        new StartSnitchInBootReceiver().onReceive(app, new Intent("android.intent.action.USER_PRESENT"));
        assertNull(alarms.peekNextScheduledAlarm());

        new StartSnitchInBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        // Clears the alarm that the boot just set, so the next null check passes only if the off
        // preference itself stops the scheduling.
        AlarmReceiver.stopAlarm(app);
        preferences.edit().putBoolean("preference_use_service", false).commit();
        new StartSnitchInBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theFirstTriggerFollowsTheLastCheckAndThePreferredTime() {
        // With the local time between 10 and 11, these cases show the rule the alarm follows. With
        // no stored check, or a check 25 hours old, the first trigger is today at 09:00, even
        // though that time has passed. With a check one hour old, 12:00 is still ahead and stays
        // today, but 09:00 moves to tomorrow.
        assertEquals(today() + " 09:00", firstTrigger(null, 9));
        assertEquals(today() + " 09:00", firstTrigger(System.currentTimeMillis() - 25 * HOUR, 9));
        assertEquals(today() + " 12:00", firstTrigger(System.currentTimeMillis() - HOUR, 12));
        assertEquals(tomorrow() + " 09:00", firstTrigger(System.currentTimeMillis() - HOUR, 9));
    }

    /**
     * Writes only the hour, so the minute keeps its default of 0 and results end in :00. The
     * stored check is never removed, so the null case must come first in a test.
     */
    private String firstTrigger(Long latestCheck, int preferredHour) {
        SharedPreferences.Editor editor = preferences.edit().putInt("preference_notification_time.hour", preferredHour);
        if (latestCheck != null) {
            editor.putLong("pro.hita.socialSnitch.FACEBOOK_LATEST_CHECK", latestCheck);
        }
        editor.commit();
        AlarmReceiver.startAlarm(app);
        // Formatted in the default zone that setUp chose, which is also the zone the receiver
        // computes in.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
    }

    private static String tomorrow() {
        return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 24 * HOUR);
    }
}
