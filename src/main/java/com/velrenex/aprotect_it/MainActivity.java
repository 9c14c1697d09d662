/*
 * Hosts a single-screen text editor whose content is stored encrypted through ProtectedFile, with
 * an options menu that opens a settings dialog, a file picker or a save-as form, or closes the
 * screen. The storage folder is read from shared preferences in onCreate and kept in filePath,
 * which is prefixed to the file names chosen in the dialogs. The dialogs report back through the
 * listener callbacks, which read their results from the dialog's argument Bundle. An empty
 * fileName tells the save menu item to ask for a name first. A case-insensitive find-next search
 * works on the memo text and keeps its position between button presses.
 */
package com.velrenex.aprotect_it;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrenex.src.ProtectedFile;
import com.velrenex.src.Utils;
import com.velrenex.ui.DialogConfigApp;
import com.velrenex.ui.DialogOpenFile;
import com.velrenex.ui.DialogSaveAsFile;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class MainActivity extends Activity implements DialogOpenFile.DialogOpenFileListener,
		DialogConfigApp.DialogConfigAppListener, DialogSaveAsFile.DialogSaveAsFileListener {
	//////////////// PUBLIC /////////////////
	public static final String PREFS_NAME = "aProtect-it";
	public SharedPreferences settings;

	///////////////// PRIVATE ////////////////
	private int foundIndex = -1;
	/**
	 * Lower-cased copy of the last search term, compared with the new input to decide whether the
	 * search restarts from the beginning.
	 */
	private String searchText = "";
	/**
	 * Joined to file names with a plain concat, so a path separator appears between them only if
	 * the stored folder already ends with one.
	 */
	private String filePath;
	/**
	 * Empty means no file is bound yet, which makes the save item show the save-as dialog instead
	 * of overwriting.
	 */
	private String fileName = "";
	/**
	 * Current document; a new instance replaces it on every open and every save-as.
	 */
	ProtectedFile pF = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Restore preferences
		filePath = settings.getString("PATH", "");
		// On first run, or when the setting is empty, the default path is written back so that
		// later reads find a value.
		if (filePath.length() == 0) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("PATH",
					getResources().getString(R.string.default_path));
			editor.commit();
			filePath = getResources().getString(R.string.default_path);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	//
	// Open a file
	//
	private void openFile(String FileName, String Password) {
		// The password is encoded as US-ASCII bytes before it is hashed into the key; pF also
		// keeps the file name so that a later plain save writes to the same path.
		pF = new ProtectedFile();

		try {
			// open returns false for unreadable files or for a version other than AES; on success
			// the decrypted text replaces the memo content.
			if (pF.open(FileName, Password.getBytes("US-ASCII"))) {
				EditText txt = (EditText) findViewById(R.id.memo);
				txt.setText(pF.getData());
			} else {
				// Clearing fileName makes the next save ask for a name instead of writing to the
				// path that failed.
				fileName = "";
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setMessage("Failed to open!").setTitle("File Error").show();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_app_config: {
			Bundle args = new Bundle();
			DialogFragment dialogApp = new DialogConfigApp();
			args.putString("filePath", filePath);
			dialogApp.setArguments(args);
			dialogApp.show(getFragmentManager(), "Config App");
			return true;
		}
		case R.id.menu_open_file: {
			// Open a file.
			{
				// When the folder is empty, an alert is shown instead of opening the file picker.
				if (Utils.GetFiles(filePath).size() == 0) {
					AlertDialog.Builder ad = new AlertDialog.Builder(this);

					ad.setMessage(filePath + " does not contain any files!")
							.setTitle("Open Error").show();
					return true;
				}

				Bundle args = new Bundle();
				args.putString("filePath", filePath);
				DialogFragment dialogOpen = new DialogOpenFile();
				dialogOpen.setArguments(args);
				dialogOpen.show(getFragmentManager(), "Open File");
			}
			return true;
		}
		case R.id.menu_close: {
			// Close file and release all resources.
			EditText txt = ((EditText) findViewById(R.id.memo));
			txt.setText("");

			// pF stays null until a file has been opened or saved; clear wipes its text and the
			// key bytes before the activity finishes.
			if (pF != null) {
				pF.clear();
			}
			super.finish();
			return true;
		}

		case R.id.menu_save_file: {
			// Save file.
			if (fileName.length() == 0) {
				Bundle args = new Bundle();
				DialogFragment dialogSaveAs = new DialogSaveAsFile();
				dialogSaveAs.setArguments(args);
				dialogSaveAs.show(getFragmentManager(), "Save File");
			} else {
				EditText txt = (EditText) findViewById(R.id.memo);
				// A plain save reuses the path and key already held by pF, so this branch relies
				// on an earlier open or save-as having set fileName and pF together.
				pF.setData(txt.getText().toString());
				if (pF.save() == false) {
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setMessage("Failed to save!").setTitle("File Error")
							.show();
				}
			}
			return true;
		}

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	//
	// Called by DialogOpenFile when the user selects a file to open.
	//
	@Override
	public void onOpenRequested(DialogFragment dialog) {
		// The chosen name is appended to filePath, so fileName holds the full path here, while
		// onSaveRequested stores only the bare name.
		fileName = filePath.concat(dialog.getArguments().getString("filename"));
		openFile(fileName, dialog.getArguments().getString("password"));
		// The password is blanked in the arguments once it has been used, so it does not stay in
		// the dialog's Bundle.
		dialog.getArguments().putString("password", "");
		TextView txt = (TextView) findViewById(R.id.file_name);
		txt.setText(fileName);
		txt.setVisibility(View.VISIBLE);
	}

	//
	// Called by Form SaveAs when the user submits the form
	//
	@Override
	public void onSaveRequested(DialogFragment dialog) {
		fileName = dialog.getArguments().getString("filename");

		try {
			pF = new ProtectedFile();
			EditText txtE = (EditText) findViewById(R.id.memo);
			pF.setData(txtE.getText().toString());
			// The new file's key is derived from the entered password, and save(String) records
			// the path so that later menu saves overwrite the same file.
			pF.setPhrase(dialog.getArguments().getString("password")
					.getBytes("US-ASCII"));
			dialog.getArguments().putString("password", "");
			if (pF.save(filePath.concat(fileName))) {
				TextView txtV = (TextView) findViewById(R.id.file_name);
				txtV.setText(fileName);
				txtV.setVisibility(View.VISIBLE);
			} else {
				fileName = "";
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setMessage("Failed to save!").setTitle("File Error").show();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	//
	// Find the next instance of a search string starting at the foundIndex.
	//
	private void findNext() {
		EditText txt = (EditText) findViewById(R.id.memo);

		// Both the text and searchText are lower-cased with Locale.US, which makes the match
		// case-insensitive. Example: for text "abcabc" and term "bc", a start of 0 finds 1 and
		// selects 1 to 3, and the next search starts at 2 and finds 4.
		int i = txt.getText().toString().toLowerCase(Locale.US)
				.indexOf(searchText, foundIndex);

		if (i >= 0) {
			txt.setSelection(i, searchText.length() + i);
			txt.requestFocus();

			// Starting one past the match lets overlapping hits be found: for "aaa" and the term
			// "aa", the matches are at 0 and then at 1.
			foundIndex = i + 1;
		} else {
			// foundIndex is left unchanged here, so further presses with the same term keep
			// reporting not found.
			AlertDialog.Builder ad = new AlertDialog.Builder(this);

			ad.setMessage(searchText + " not found!").setTitle("Search Error")
					.show();
		}
	}

	//
	// Reset index to 0 if the search string changes, otherwise keep
	// the current found index.
	//
	public void findNextBtn(View view) {
		EditText e = (EditText) findViewById(R.id.searchtext01);
		String s = e.getText().toString().toLowerCase(Locale.US);

		// Any change to the term restarts the search at index 0.
		if (s.compareTo(searchText) != 0) {
			foundIndex = 0;
		}

		searchText = s;

		// Empty input still updates searchText, but no search is run.
		if (searchText.length() > 0) {
			findNext();
		}
	}

	/**
	 * The path is stored both in memory and under the same PATH key that onCreate reads; commit
	 * writes the change synchronously.
	 */
	@Override
	public void onConfigUpdated(DialogFragment dialog) {
		// Get the configuration from the dialog.
		filePath = dialog.getArguments().getString("filePath");

		// Save them in the application preferences.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PATH", filePath);
		editor.commit();
	}
}
