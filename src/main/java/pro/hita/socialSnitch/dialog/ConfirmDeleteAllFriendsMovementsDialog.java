/*
 * Asks before every friend movement is deleted: the positive button calls
 * actuallyDeleteAllMovements on the hosting activity, and the negative button has no listener, so
 * it only closes the dialog.
 */
package pro.hita.socialSnitch.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pro.hita.socialSnitch.R;
import pro.hita.socialSnitch.SnitchListActivity;

/**
 * Asks before deleting every friend movement; only the positive button deletes.
 */
public class ConfirmDeleteAllFriendsMovementsDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstaceState){

		AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(getActivity());
		dialogConfirm.setMessage(R.string.confirm_delete_all_movements);
		dialogConfirm.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

	           // The cast requires the dialog to be shown from SnitchListActivity; with any other
	           // host it throws ClassCastException.
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   ((SnitchListActivity) getActivity()).actuallyDeleteAllMovements();
			   }

		});
		// A null listener makes Cancel just dismiss the dialog, with nothing deleted.
		dialogConfirm.setNegativeButton(R.string.cancel, null);
		return dialogConfirm.create();
    }
}
