/*
 * Asks for a file name and a password for saving, with nothing prefilled. When Save is pressed,
 * both fields are read from the inflated view and written under "filename" and "password" into the
 * fragment's arguments Bundle. The host activity is then called to read them, so the caller must
 * supply arguments before showing the dialog.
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

public class DialogSaveAsFile extends DialogFragment {
	// The activity that shows this dialog receives the save request.
	public interface DialogSaveAsFileListener {
		public void onSaveRequested(DialogFragment dialog);
	}

	DialogSaveAsFileListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement the listener
		// interface.
		listener = (DialogSaveAsFileListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_saveas, null);

		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								EditText name = (EditText) view
										.findViewById(R.id.saveas_filename);
								EditText txt = (EditText) view
										.findViewById(R.id.saveas_password);
								getArguments().putString("filename",
										name.getText().toString());
								getArguments().putString("password",
										txt.getText().toString());
								listener.onSaveRequested(DialogSaveAsFile.this);
							}
						}).setNegativeButton(R.string.cancel, null).create();
	}
}
