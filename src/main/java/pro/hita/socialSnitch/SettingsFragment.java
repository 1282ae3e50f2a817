/*
 * Backs the settings screen: three checkboxes and a notification time are loaded from the
 * preference XML, checkbox states come from the default SharedPreferences (true when unset), and
 * each click writes the new state back with commit. The "use service" checkbox also starts or
 * stops the alarm, enables or disables the boot receiver, and adds or removes the time and
 * vibration entries; changing the time stops and restarts the alarm. onCreate must run before
 * onActivityCreated, which reads the stored preferences and the screen set up there. A Facebook
 * UiLifecycleHelper receives every lifecycle call, and a session found closed clears stored
 * friends data and returns to MainActivity.
 */
package pro.hita.socialSnitch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import pro.hita.socialSnitch.alarm.AlarmReceiver;
import pro.hita.socialSnitch.alarm.StartSnitchInBootReceiver;
import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.util.MyLog;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Static, so shared by all instances; reassigned in onCreate.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Declared as Preference and cast to CheckBoxPreference wherever the checked state is read or
     * set.
     */
    Preference cbpSeeNew;
    Preference cbpUseService;
    Preference tpNotificationTime;
    Preference cbpUseVibration;
    /**
     * The screen that the time and vibration entries are added to or removed from.
     */
    PreferenceScreen preferenceScreen;
    private UiLifecycleHelper uiHelper;
    /**
     * Routes every Facebook session change to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is created before anything else so it can take this onCreate call and every
        // later lifecycle call.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        // Must come before getPreferenceScreen, which has nothing to return until the XML is
        // inflated.
        addPreferencesFromResource(R.xml.settings_preferences);
        preferenceScreen = getPreferenceScreen();
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity()
                        .getApplicationContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        cbpSeeNew = findPreference("preference_see_new");
        ((CheckBoxPreference) cbpSeeNew).setChecked(sharedPreferences
                .getBoolean(getString(R.string.preference_see_new), true));
        cbpSeeNew
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // A click listener runs after the checkbox has toggled, so isChecked
                        // already holds the new state.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(getString(R.string.preference_see_new),
                                ((CheckBoxPreference) preference).isChecked());
                        // commit writes synchronously before the click handling returns.
                        editor.commit();
                        return false;
                    }
                });

        cbpUseService = findPreference("preference_use_service");
        ((CheckBoxPreference) cbpUseService).setChecked(sharedPreferences
                .getBoolean(getString(R.string.preference_use_service), true));
        cbpUseService
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // tpNotificationTime and cbpUseVibration are assigned further down this
                        // method, before any click can reach this listener.
                        tpNotificationTime.setSelectable(((CheckBoxPreference) cbpUseService)
                                .isChecked());
                        tpNotificationTime.setEnabled(((CheckBoxPreference) cbpUseService)
                                .isChecked());
                        cbpUseVibration.setSelectable(((CheckBoxPreference) cbpUseService)
                                .isChecked());
                        cbpUseVibration.setEnabled(((CheckBoxPreference) cbpUseService)
                                .isChecked());
                        // Selectability was just copied from the checkbox, so unchecking "use
                        // service" removes both the time and vibration entries and checking adds
                        // them back.
                        if (tpNotificationTime.isSelectable())
                            preferenceScreen.addPreference(tpNotificationTime);
                        else
                            preferenceScreen
                                    .removePreference(tpNotificationTime);
                        if (cbpUseVibration.isSelectable())
                            preferenceScreen.addPreference(cbpUseVibration);
                        else
                            preferenceScreen.removePreference(cbpUseVibration);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(
                                getString(R.string.preference_use_service),
                                ((CheckBoxPreference) preference).isChecked());
                        editor.commit();

                        // The service is switched only after the new state is stored.
                        if (((CheckBoxPreference) preference).isChecked()) {
                            startSnitchService();
                        } else {
                            stopSnitchService();
                        }

                        return false;
                    }
                });

        cbpUseVibration = findPreference("preference_use_vibration");
        ((CheckBoxPreference) cbpUseVibration).setChecked(sharedPreferences
                .getBoolean(getString(R.string.preference_use_vibration), true));
        // Vibration is selectable and enabled only while "use service" is stored as on, true when
        // unset.
        cbpUseVibration.setSelectable(sharedPreferences.getBoolean(
                getString(R.string.preference_use_service), true));
        cbpUseVibration.setEnabled(sharedPreferences.getBoolean(
                getString(R.string.preference_use_service), true));
        cbpUseVibration
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(
                                getString(R.string.preference_use_vibration),
                                ((CheckBoxPreference) preference).isChecked());
                        editor.commit();
                        return false;
                    }
                });

        tpNotificationTime = findPreference("preference_notification_time");
        tpNotificationTime.setSelectable(sharedPreferences.getBoolean(
                getString(R.string.preference_use_service), true));
        tpNotificationTime.setEnabled(sharedPreferences.getBoolean(
                getString(R.string.preference_use_service), true));
        tpNotificationTime
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // Stopping first and then starting re-registers the alarm for the new
                        // time.
                        AlarmReceiver.stopAlarm(getActivity()
                                .getApplicationContext());
                        AlarmReceiver.startAlarm(getActivity()
                                .getApplicationContext());
                        return false;
                    }
                });

        // Initial visibility follows the stored service setting: with service off, both entries
        // start removed from the screen.
        if (tpNotificationTime.isSelectable()) {
            preferenceScreen.addPreference(tpNotificationTime);
        } else {
            preferenceScreen.removePreference(tpNotificationTime);
        }
        if (cbpUseVibration.isSelectable()) {
            preferenceScreen.addPreference(cbpUseVibration);
        } else {
            preferenceScreen.removePreference(cbpUseVibration);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session state change notification may not be triggered
        // when an existing session is found; trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        // The helper is resumed after the manual check above has handled an existing session.
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the helper like the other lifecycle calls.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void startSnitchService() {
        // Turning the service on sets the alarm now and enables StartSnitchInBootReceiver for
        // later boots.
        AlarmReceiver.startAlarm(getActivity().getApplicationContext());
        Log.i("Social Snitch - ALARM",
                "Alarm set in SettingsFragment when Notification setting is enabled");
        // Enable the StartSnitchInBootReceiver receiver so the alarm is set at boot
        ComponentName receiver = new ComponentName(getActivity()
                .getApplicationContext(), StartSnitchInBootReceiver.class);
        PackageManager pm = getActivity().getApplicationContext()
                .getPackageManager();

        // DONT_KILL_APP changes the component state without stopping the running app process.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        MyLog.i(
                "Social Snitch - ALARM",
                "Receiver from starting the alarm when device starts is set",
                getActivity().getApplicationContext());
    }

    private void stopSnitchService() {
        // Mirror of startSnitchService: the alarm is cancelled and the boot receiver is disabled.
        AlarmReceiver.stopAlarm(getActivity().getApplicationContext());
        MyLog.i(
                "Social Snitch - ALARM",
                "Alarm set in SettingsFragment when Notification setting is disabled",
                getActivity().getApplicationContext());
        ComponentName receiver = new ComponentName(getActivity()
                .getApplicationContext(), StartSnitchInBootReceiver.class);
        PackageManager pm = getActivity().getApplicationContext()
                .getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        MyLog.i(
                "Social Snitch - ALARM",
                "Receiver from starting the alarm when device starts is unset",
                getActivity().getApplicationContext());
    }

    private void onSessionStateChange(Session session, SessionState state,
                                      Exception exception) {
        // Only a closed session acts here; open or other states are ignored.
        if (session.isClosed()) {
            // clear stored friends data and go back to the MainActivity
            FriendsDataAccess.removeAllFriendsMovements();
            FriendsDataAccess.removeAllFriends();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity in the task instead
            // of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

}
