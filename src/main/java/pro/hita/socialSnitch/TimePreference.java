package pro.hita.socialSnitch;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Lets the user pick the time of the daily check; the hour and minute are stored as ints under
 * the key plus ".hour" and ".minute" (default 12:00), where AlarmReceiver.startAlarm reads them.
 */
public class TimePreference extends DialogPreference {

    private TimePicker timePicker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        // The picker gives hours 0-23, the range stored under the .hour key.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(getHour());
        timePicker.setCurrentMinute(getMinute());
        return timePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Stored before the listener runs, since it restarts the alarm that reads them.
            getSharedPreferences().edit()
                    .putInt(getKey() + ".hour", timePicker.getCurrentHour())
                    .putInt(getKey() + ".minute", timePicker.getCurrentMinute())
                    .commit();
            // The listener gets minutes after midnight, e.g. 7:30 gives 450; its return value is
            // not checked, since the values are already stored.
            callChangeListener(getHour() * 60 + getMinute());
            // Refreshes the shown summary with the new time.
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        // Zero-padded, e.g. hour 7 and minute 30 give "07:30"; with nothing stored it reads
        // "12:00".
        return String.format("%02d:%02d", getHour(), getMinute());
    }

    private int getHour() {
        return getSharedPreferences().getInt(getKey() + ".hour", 12);
    }

    private int getMinute() {
        return getSharedPreferences().getInt(getKey() + ".minute", 0);
    }
}
