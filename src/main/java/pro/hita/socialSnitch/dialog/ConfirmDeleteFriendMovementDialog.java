/*
 * Asks before one friend's movements are deleted: the constructor keeps the friend's id, and the
 * positive button hands it to actuallyDeleteFriendMovement on the hosting activity; Cancel only
 * closes the dialog.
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
 * Asks before deleting the movements of one friend; only the positive button deletes.
 */
public class ConfirmDeleteFriendMovementDialog extends DialogFragment {

	/**
	 * The id of the friend whose movements are removed; the positive button reads it.
	 */
	private String friendId;

	public ConfirmDeleteFriendMovementDialog(String friendId) {
		this.friendId = friendId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstaceState){

		AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(getActivity());
		dialogConfirm.setMessage(R.string.confirm_delete_friend_movement);
		dialogConfirm.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

	           // The cast requires SnitchListActivity as host; the id passed is the one given to
	           // the constructor.
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   ((SnitchListActivity) getActivity()).actuallyDeleteFriendMovement(friendId);
			   }

		});
		dialogConfirm.setNegativeButton(R.string.cancel, null);
		return dialogConfirm.create();
    }
}
