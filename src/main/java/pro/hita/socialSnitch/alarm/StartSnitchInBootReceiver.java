/*
 * Re-arms the daily friend-check alarm after the device boots, if the use-service preference is
 * on, and logs the time it was scheduled for.
 */
package pro.hita.socialSnitch.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

import pro.hita.socialSnitch.R;
import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.util.MyLog;

public class StartSnitchInBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			MyLog.i("Social Snitch - ALARM", "StartSnitchInBootReceiver is executing when device boots", context);

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			FriendsDataAccess.init(context);
			
			// Defaults to true, so the alarm is set when the preference was never saved.
			if (sp.getBoolean(context.getString(R.string.preference_use_service), true))
			{	
				Calendar calendar = AlarmReceiver.startAlarm(context);
				
				// startAlarm returns the first trigger time, logged here as a Date.
				Date alarmDate = new Date(calendar.getTimeInMillis());
				MyLog.i("Social Snitch - ALARM", "Alarm set in StartSnitchInBootReceiver when device boots - " + alarmDate.toString(), context);
			}
		}	
	}
}
