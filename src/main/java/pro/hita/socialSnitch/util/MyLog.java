package pro.hita.socialSnitch.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's log lines to the Android log.
 */
public class MyLog {

	/**
	 * Logs msg at info level under tag.
	 */
	public static void i(String tag, String msg, Context context) {
		Log.i(tag, msg);
	}
}
