/*
 * Checks MainActivity's start screen, search, close and settings under Robolectric, and holds the
 * static helpers that FileJobsTest also imports. The helpers start the activity from its launch
 * intent and click menu items and dialog buttons. After each click they run the main looper, so
 * posted work such as showing a dialog fragment finishes before the test looks. Dialogs are then
 * found by fragment tag, and alerts through the latest AlertDialog.
 */
package com.velrenex.aprotect_it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Starts MainActivity as the launcher does, from the manifest.
	static MainActivity start() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Asserting the launch intent's class checks that the manifest makes MainActivity the
		// launcher entry. setup() then takes the activity through create, start and resume.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
				ctx.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent()
				.getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup()
				.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void menu(MainActivity a, int id) {
		assertTrue(shadowOf(a).clickMenuItem(id));
		// Menu actions may post work to the main looper, such as adding a dialog fragment, so the
		// looper is drained before the caller inspects anything.
		idle();
	}

	static AlertDialog dialog(MainActivity a, String tag) {
		// Throws NullPointerException if no fragment with this tag has been added.
		return (AlertDialog) ((DialogFragment) a.getFragmentManager()
				.findFragmentByTag(tag)).getDialog();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Formats the alert as "Title: Message", the form the tests compare against.
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String path(MainActivity a) {
		return a.getSharedPreferences(MainActivity.PREFS_NAME,
				Context.MODE_PRIVATE).getString("PATH", null);
	}

	@Test
	public void startShowsMainScreenAndStoresDefaultPath() {
		MainActivity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.file_name)
				.getVisibility());
		assertNotNull(a.findViewById(R.id.searchtext01));
		assertNotNull(a.findViewById(R.id.memo));
		Menu m = new PopupMenu(a, null).getMenu();
		assertTrue(a.onCreateOptionsMenu(m));
		assertEquals(4, m.size());
		for (int id : new int[] { R.id.menu_open_file, R.id.menu_close,
				R.id.menu_save_file, R.id.menu_app_config }) {
			assertNotNull(m.findItem(id));
		}
		// Starting with no stored path writes "/sdcard/" to the preferences.
		assertEquals("/sdcard/", path(a));
	}

	@Test
	public void searchSelectsEachHitThenAlerts() {
		MainActivity a = start();
		EditText memo = (EditText) a.findViewById(R.id.memo);
		EditText find = (EditText) a.findViewById(R.id.searchtext01);
		// The search button is the second child of the search bar layout.
		View button = ((ViewGroup) a.findViewById(R.id.SearchBar))
				.getChildAt(1);
		memo.setText("A note, another NOTE.");

		find.setText("Note");
		button.performClick();
		// The match ignores case. The first click on "Note" selects "note" at 2 to 6, and the next
		// click moves on to "NOTE" at 16 to 20.
		assertEquals(2, memo.getSelectionStart());
		assertEquals(6, memo.getSelectionEnd());
		button.performClick();
		assertEquals(16, memo.getSelectionStart());
		assertEquals(20, memo.getSelectionEnd());

		find.setText("");
		button.performClick();
		// An empty search term gives no alert at all.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		find.setText("missing");
		button.performClick();
		assertEquals("Search Error: missing not found!", alert());
	}

	@Test
	public void closeEmptiesMemoAndFinishes() {
		MainActivity a = start();
		((EditText) a.findViewById(R.id.memo)).setText("secret");
		menu(a, R.id.menu_close);
		assertEquals("", text(a, R.id.memo));
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsStoreTheFolderThatOpenThenUses() throws Exception {
		MainActivity a = start();
		menu(a, R.id.menu_app_config);
		AlertDialog d = dialog(a, "Config App");
		EditText folder = (EditText) d.findViewById(R.id.filepath);
		assertEquals("/sdcard/", folder.getText().toString());
		String dir = tmp.getRoot().getPath() + "/";
		folder.setText(dir);
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(dir, path(a));

		FileJobsTest.write(dir + "note", "x", "pw");
		// A second activity is started so the new folder is read back from the preferences. With
		// one file in that folder, the file is selected by default.
		MainActivity b = start();
		menu(b, R.id.menu_open_file);
		Spinner files = (Spinner) dialog(b, "Open File").findViewById(
				R.id.file_spinner);
		assertEquals("note", files.getSelectedItem());
	}
}
