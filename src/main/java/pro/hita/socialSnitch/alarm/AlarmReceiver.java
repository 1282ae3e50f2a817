/*
 * Schedules a daily repeating broadcast at the user's preferred time, taken from default shared
 * preferences with 12:00 when unset, and on each broadcast starts a Facebook session and fetches
 * the friend list through FriendsDataAccess. startAlarm and stopAlarm build the same PendingIntent
 * (same receiver, request code 0), so stopAlarm cancels exactly what startAlarm set.
 */
package pro.hita.socialSnitch.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.util.MyLog;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		MyLog.i("Social Snitch - ALARM","Alarm Received - Checking friends", context);
		// init runs first, before the session is created and friends are fetched.
		FriendsDataAccess.init(context);
		FriendsDataAccess.createFacebookSession();
		FriendsDataAccess.getFacebookFriends();
	}

	public static Calendar startAlarm(Context context) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Time of the last saved check in milliseconds; 0 means none has been saved.
		long latestCheck = sp.getLong("pro.hita.socialSnitch.FACEBOOK_LATEST_CHECK", 0);

		if (latestCheck == 0) {
			// No check saved yet: lapse of 5 min.
			calendar.add(Calendar.MINUTE, 5);
		}
		else if (System.currentTimeMillis() - latestCheck > AlarmManager.INTERVAL_DAY) {
			calendar.add(Calendar.MINUTE, 5);
		}
		else if (calendar.get(Calendar.HOUR_OF_DAY) > sp.getInt("preference_notification_time.hour", 12)
					|| (calendar.get(Calendar.HOUR_OF_DAY) == sp.getInt("preference_notification_time.hour", 12)
					&& calendar.get(Calendar.MINUTE) >= sp.getInt("preference_notification_time.minute", 0)))
		{
			// Today's configured time has already passed, so the first trigger moves to tomorrow;
			// with a 12:00 preference, calling at 14:30 gives tomorrow 12:00, while calling at
			// 11:59 keeps today 12:00.
			calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
		}

		// Hour and minute are always replaced by the preference values and seconds zeroed;
		// milliseconds keep the current value.
		calendar.set(Calendar.HOUR_OF_DAY, sp.getInt("preference_notification_time.hour", 12));
		calendar.set(Calendar.MINUTE, sp.getInt("preference_notification_time.minute", 0));
		calendar.set(Calendar.SECOND, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so a trigger while asleep is delivered when it next wakes,
		// then every 24 hours.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		return calendar;
	}

	public static void stopAlarm(Context context) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
	}
}
