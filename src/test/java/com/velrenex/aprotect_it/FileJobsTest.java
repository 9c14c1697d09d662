/*
 * Drives MainActivity's open and save menus end to end under Robolectric, against a fresh
 * temporary folder for each test. Each test stores that folder as the "PATH" preference before the
 * activity starts and fills the shown dialogs found by their fragment tags. It checks the results
 * both on screen and on disk, reading and writing through ProtectedFile directly. The failure
 * cases remove files or the folder itself to force errors, then check the alert text and what the
 * activity does next.
 */
package com.velrenex.aprotect_it;

import static com.velrenex.aprotect_it.MainActivityTest.alert;
import static com.velrenex.aprotect_it.MainActivityTest.click;
import static com.velrenex.aprotect_it.MainActivityTest.dialog;
import static com.velrenex.aprotect_it.MainActivityTest.menu;
import static com.velrenex.aprotect_it.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velrenex.src.ProtectedFile;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String dir;
	MainActivity a;

	@Before
	public void startInTemporaryFolder() {
		// The trailing slash matters, because file paths below are built by appending a bare name
		// to this string.
		dir = tmp.getRoot().getPath() + "/";
		// Written and committed before the activity starts, so the activity uses this folder
		// instead of its default.
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(MainActivity.PREFS_NAME,
						Context.MODE_PRIVATE).edit().putString("PATH", dir)
				.commit();
		a = MainActivityTest.start();
	}

	static void write(String path, String data, String password)
			throws Exception {
		ProtectedFile pF = new ProtectedFile();
		pF.setData(data);
		// The password becomes bytes as US-ASCII, as in read below, so the same text gives the
		// same phrase both ways.
		pF.setPhrase(password.getBytes("US-ASCII"));
		assertTrue(pF.save(path));
	}

	static String read(String path, String password) throws Exception {
		ProtectedFile pF = new ProtectedFile();
		assertTrue(pF.open(path, password.getBytes("US-ASCII")));
		return pF.getData();
	}

	void edit(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	void saveAs(String name, String password) {
		menu(a, R.id.menu_save_file);
		AlertDialog d = dialog(a, "Save File");
		((EditText) d.findViewById(R.id.saveas_filename)).setText(name);
		((EditText) d.findViewById(R.id.saveas_password)).setText(password);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void saveAsWritesEncryptedFile() throws Exception {
		edit(R.id.memo, "my secret note");
		saveAs("note.txt", "pw");
		assertEquals("my secret note", read(dir + "note.txt", "pw"));
		// Checks that the stored bytes do not hold the plain word, so the text is not written as
		// it was typed.
		assertFalse(new String(Files.readAllBytes(new File(dir + "note.txt")
				.toPath()), "US-ASCII").contains("secret"));
	}

	@Test
	public void openListsFilesAndShowsChosenOne() throws Exception {
		write(dir + "a", "first", "pw");
		write(dir + "b", "second", "pw");
		menu(a, R.id.menu_open_file);
		AlertDialog d = dialog(a, "Open File");
		Spinner files = (Spinner) d.findViewById(R.id.file_spinner);
		assertEquals(2, files.getCount());
		// The folder listing order is not fixed, so this finds where "b" landed. If item 0 is "b",
		// then b is 0 and "a" must be item 1; otherwise b is 1 and "a" is item 0.
		int b = files.getItemAtPosition(0).equals("b") ? 0 : 1;
		assertEquals("a", files.getItemAtPosition(1 - b));
		files.setSelection(b);
		((EditText) d.findViewById(R.id.password)).setText("pw");
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("second", text(a, R.id.memo));
		assertEquals(dir + "b", text(a, R.id.file_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.file_name)
				.getVisibility());
	}

	@Test
	public void saveRewritesTheSavedFile() throws Exception {
		saveAs("note", "pw");
		edit(R.id.memo, "edited");
		menu(a, R.id.menu_save_file);
		// After a successful save-as, a second save writes straight to the same file without
		// showing the dialog.
		assertNull(a.getFragmentManager().findFragmentByTag("Save File"));
		assertEquals("edited", read(dir + "note", "pw"));
	}

	@Test
	public void openOfEmptyFolderAlerts() {
		menu(a, R.id.menu_open_file);
		assertEquals("Open Error: " + dir + " does not contain any files!",
				alert());
	}

	@Test
	public void failedSaveAlerts() throws Exception {
		saveAs("note", "pw");
		new File(dir + "note").delete();
		// The file goes first because File.delete removes only an empty folder; with both gone,
		// the save has nowhere to write.
		tmp.getRoot().delete();
		menu(a, R.id.menu_save_file);
		assertEquals("File Error: Failed to save!", alert());
	}

	@Test
	public void failedOpenAlertsAndLeavesFileUntouched() throws Exception {
		Files.write(new File(dir + "a").toPath(), "plain text".getBytes("US-ASCII"));
		edit(R.id.memo, "kept");
		menu(a, R.id.menu_open_file);
		AlertDialog d = dialog(a, "Open File");
		((EditText) d.findViewById(R.id.password)).setText("pw");
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("File Error: Failed to open!", alert());
		assertEquals("kept", text(a, R.id.memo));
		// Saving after a failed open must not write over the unreadable file, which still holds
		// its plain text afterwards.
		menu(a, R.id.menu_save_file);
		assertEquals("plain text", new String(Files.readAllBytes(new File(dir
				+ "a").toPath()), "US-ASCII"));
	}

	@Test
	public void failedSaveAsAlertsAndAsksAgain() {
		tmp.getRoot().delete();
		saveAs("note", "pw");
		assertEquals("File Error: Failed to save!", alert());
		menu(a, R.id.menu_save_file);
		// A failed save-as leaves no file to save to, so save asks for a name again.
		assertNotNull(a.getFragmentManager().findFragmentByTag("Save File"));
	}
}
