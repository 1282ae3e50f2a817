/*
 * Shows an alert telling the user there is no internet connection, with one accept button that
 * closes the activity hosting the dialog.
 */
package pro.hita.socialSnitch.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pro.hita.socialSnitch.R;

public class NoInternetDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstaceState){
		
		AlertDialog.Builder dialogNoInternet = new AlertDialog.Builder(getActivity());
		dialogNoInternet.setMessage(R.string.error_no_internet);
		dialogNoInternet.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   // This ends the whole host activity, not only the dialog.
	        	   getActivity().finish();
			   }
			
		});
		return dialogNoInternet.create();	
		
    }	
	
	
	
	

}
