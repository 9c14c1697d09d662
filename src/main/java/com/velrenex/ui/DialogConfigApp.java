/*
 * Lets the user edit the folder path kept under "filePath" in the fragment's arguments Bundle. The
 * path is copied into the text field when the dialog is built. Save writes the edited text back
 * into that same Bundle and then calls the host activity, which reads it from there. Cancel only
 * closes the dialog.
 */
package com.velrenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velrenex.aprotect_it.R;

public class DialogConfigApp extends DialogFragment {
	// The activity that shows this dialog stores the configuration.
	public interface DialogConfigAppListener {
		public void onConfigUpdated(DialogFragment dialog);
	}

	DialogConfigAppListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the listener interface, or this cast throws
		// ClassCastException when the fragment attaches.
		listener = (DialogConfigAppListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_app_config, null);
		final EditText path = (EditText) view.findViewById(R.id.filepath);
		path.setText(getArguments().getString("filePath"));

		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getArguments().putString("filePath",
										path.getText().toString());
								listener.onConfigUpdated(DialogConfigApp.this);
							}
						}).setNegativeButton(R.string.cancel, null).create();
	}
}
