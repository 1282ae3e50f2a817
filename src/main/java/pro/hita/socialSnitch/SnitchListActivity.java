/*
 * Hosts the friend-movements list with a banner ad below it. Deleting is two-step:
 * deleteFriendMovement and deleteAllMovements only show confirmation dialogs, while the actually*
 * methods remove data through FriendsDataAccess, refresh the list through listFragment and show a
 * toast. listFragment is filled in by MixedListFragment when it attaches, so the actually* methods
 * need that to have happened first. The ad view receives this activity's pause, resume and destroy
 * calls.
 */
package pro.hita.socialSnitch;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import pro.hita.socialSnitch.data.FriendsDataAccess;
import pro.hita.socialSnitch.dialog.ConfirmDeleteAllFriendsMovementsDialog;
import pro.hita.socialSnitch.dialog.ConfirmDeleteFriendMovementDialog;
import pro.hita.socialSnitch.interfaces.ListFragmentInterface;

public class SnitchListActivity extends ActionBarActivity {

    private AdView adView;
    /**
     * Null until MixedListFragment.onAttach stores itself here.
     */
    public ListFragmentInterface listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snitch_list);

        // Build the ad request, adding test devices in debuggable builds.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            // In debuggable builds the emulator and two listed device ids are added to the ad
            // request as test devices.
            boolean isDebugMode = (0 != (applicationInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
            if (isDebugMode) {
                adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_1");
                adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID_2");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // applicationInfo not found
        }

        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(adRequestBuilder.build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.snitch_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(SnitchListActivity.this,
                    SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_clean) {
            deleteAllMovements();
            return true;
        }

        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and sends the whole task to the background, so Back does not reveal
        // an earlier activity.
        finish();
        moveTaskToBack(true);
    }

    @Override
    public void onPause() {
        // The ad is paused before super and resumed after it; destroy likewise runs before
        // super.onDestroy.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    public void deleteFriendMovement(String friendId) {
        // Only asks for confirmation; the data is removed in actuallyDeleteFriendMovement.
        DialogFragment dialog = new ConfirmDeleteFriendMovementDialog(friendId);
        dialog.show(getSupportFragmentManager(),
                "confirmDeleteFriendMovementDialog");
    }

    public void actuallyDeleteFriendMovement(String friendId) {
        FriendsDataAccess.removeFriendMovement(friendId);
        // The list is rebuilt from the data that is left, so the removed row disappears.
        listFragment.refreshList();
        Toast.makeText(getBaseContext(), getString(R.string.friend_movement_deleted_ok), Toast.LENGTH_SHORT).show();
    }

    public void deleteAllMovements() {
        // Only asks for confirmation; the data is removed in actuallyDeleteAllMovements.
        DialogFragment dialog = new ConfirmDeleteAllFriendsMovementsDialog();
        dialog.show(getSupportFragmentManager(),
                "confirmDeleteAllFriendsMovementsDialog");
    }

    public void actuallyDeleteAllMovements() {
        FriendsDataAccess.removeAllFriendsMovements();
        // After removal the refresh finds no movements, so the fragment shows its panel in place
        // of the list.
        listFragment.refreshList();
        Toast.makeText(getBaseContext(), getString(R.string.friends_movements_deleted_ok), Toast.LENGTH_SHORT).show();
    }
}
