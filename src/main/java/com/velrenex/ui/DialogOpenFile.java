/*
 * Offers the files of one folder for opening, with a password field. The folder comes from the
 * "filePath" argument, and its plain files fill a spinner. Open stores the chosen name under
 * "filename" and the typed text under "password" in the same arguments Bundle. It then calls the
 * host activity, which reads them from there.
 */
package com.velrenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.velrenex.aprotect_it.R;
import com.velrenex.src.Utils;

public class DialogOpenFile extends DialogFragment {
	// The activity that shows this dialog receives the open request.
	public interface DialogOpenFileListener {
		public void onOpenRequested(DialogFragment dialog);
	}

	DialogOpenFileListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (DialogOpenFileListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_open, null);
		final Spinner files = (Spinner) view.findViewById(R.id.file_spinner);
		// Gives names only, without the folder, and skips subfolders; a missing or unreadable
		// folder gives an empty spinner.
		files.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, Utils
						.GetFiles(getArguments().getString("filePath"))));

		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.open,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								EditText txt = (EditText) view
										.findViewById(R.id.password);
								// getSelectedItem returns null when the spinner is empty, so
								// "filename" may be stored as null.
								getArguments().putString("filename",
										(String) files.getSelectedItem());
								getArguments().putString("password",
										txt.getText().toString());
								listener.onOpenRequested(DialogOpenFile.this);
							}
						}).setNegativeButton(R.string.cancel, null).create();
	}
}
