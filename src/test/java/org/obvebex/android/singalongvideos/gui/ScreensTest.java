/*
 * Drives the query and settings screens through Robolectric and checks what the user sees and what
 * ends up in the shared preferences. Each test starts from the launcher activity, as AppTest does,
 * and follows the intents it starts. The tests cover four things: the six style tiles, and a
 * search button that stays off until a non-blank artist is typed; the two custom style buttons,
 * edited in a dialog by a tap or a long press and kept across a relaunch; the settings screen,
 * which refuses a bad number and restores defaults; and favourites written to and read from an SD
 * card file.
 */
package org.obvebex.android.singalongvideos.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.gui.config.ConfigView;
import org.obvebex.android.singalongvideos.gui.query.QueryView;
import org.obvebex.android.singalongvideos.utils.FileIO;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

	@Test
	public void queryViewStartsWithStylesAndSearchWaitsForAnArtist() throws Exception {
		Activity query = launch();
		assertTrue(query instanceof QueryView);
		GridView grid = query.findViewById(R.id.gridview);
		// The tiles must appear in this order, and the equal child count means there are no extra
		// tiles.
		String[] styles = { "Pop", "Rock", "Jazz", "Soul", "Metal", "Gospel" };
		assertEquals(styles.length, grid.getChildCount());
		for (int i = 0; i != styles.length; i++) {
			assertEquals(styles[i], ((Button) grid.getChildAt(i)).getText().toString());
		}
		assertTrue(shown(query.findViewById(R.id.customStyleButton1)));
		assertTrue(shown(query.findViewById(R.id.customStyleButton2)));

		Button search = query.findViewById(R.id.queryButton);
		EditText artist = query.findViewById(R.id.artisttext);
		assertFalse(search.isEnabled());
		// Text of only a space keeps search disabled, so the enabling check is expected to ignore
		// whitespace.
		artist.setText(" ");
		assertFalse(search.isEnabled());
		artist.setText("Ada");
		assertTrue(search.isEnabled());
		artist.setText("");
		assertFalse(search.isEnabled());
	}

	/**
	 * Opens the custom style editor by a tap or a long press, types text and presses a button. The
	 * long press is a finger held down past the long-press time, then lifted; either way the editor
	 * is the one dialog that opens.
	 */
	private static void editStyle(Button style, boolean longPress, String text, int which) {
		// The count before the gesture lets the check after it prove that exactly one new dialog
		// opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		if (longPress) {
			long down = SystemClock.uptimeMillis();
			// The arguments are down time, event time, action, x and y at (1,1), which lies inside
			// the button, and no meta state.
			style.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
			// Advancing the main looper's clock by a second passes the long-press timeout while
			// the finger is still down, so the pending long-press callback runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The lift reuses the same down time, so it ends the same gesture; the count check
			// below requires that it opens no second dialog.
			style.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		} else {
			style.performClick();
		}
		idle();
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(editor.isShowing());
		((EditText) shadowOf(editor).getView()).setText(text);
		editor.getButton(which).performClick();
		idle();
	}

	@Test
	public void customStylesAreEditedResetAndKept() throws Exception {
		Activity query = launch();
		Button custom1 = query.findViewById(R.id.customStyleButton1);
		Button custom2 = query.findViewById(R.id.customStyleButton2);
		// Kept to check that a reset brings this colour back; it must differ from black, the
		// colour a set custom style is expected to show.
		int unsetColour = custom1.getCurrentTextColor();
		assertNotEquals(Color.BLACK, unsetColour);

		editStyle(custom1, false, "Soca", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Soca", custom1.getText().toString());
		assertEquals(Color.BLACK, custom1.getCurrentTextColor());
		// Two spaces count as blank, so the button is expected to fall back to its tag as the
		// label and to the unset colour.
		editStyle(custom1, true, "  ", DialogInterface.BUTTON_POSITIVE);
		assertEquals(custom1.getTag(), custom1.getText().toString());
		assertEquals(unsetColour, custom1.getCurrentTextColor());
		editStyle(custom1, false, "Reggae", DialogInterface.BUTTON_POSITIVE);

		editStyle(custom2, false, "Funk", DialogInterface.BUTTON_POSITIVE);
		// After a neutral press and then a negative press, the button shows its tag again rather
		// than Funk.
		editStyle(custom2, true, "Funk", DialogInterface.BUTTON_NEUTRAL);
		editStyle(custom2, true, "Funk", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(custom2.getTag(), custom2.getText().toString());
		editStyle(custom2, false, "Blues", DialogInterface.BUTTON_POSITIVE);

		// A second launch builds a new QueryView from the same preferences, so the last saved
		// values, Reggae and Blues, must come back.
		Activity again = launch();
		assertEquals("Reggae", ((Button) again.findViewById(R.id.customStyleButton1)).getText().toString());
		assertEquals("Blues", ((Button) again.findViewById(R.id.customStyleButton2)).getText().toString());
	}

	@Test
	public void settingsShowSaveRefuseAndRestoreDefaults() throws Exception {
		// Non-default values are stored before launch, so the settings screen must show them
		// rather than the defaults of true and 10.
		prefs().edit().putBoolean(BaseActivity.PREF_LOAD_PREVIEWS, false).putInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 5).commit();
		Activity query = launch();
		// The menu item makes the query screen start ConfigView; next() builds that screen from
		// the intent.
		shadowOf(query).clickMenuItem(R.id.settings);
		Activity config = next(query);
		assertTrue(config instanceof ConfigView);
		CheckBox previews = config.findViewById(R.id.loadPreviews);
		EditText lastPlayed = config.findViewById(R.id.lastPlayedText);
		assertFalse(previews.isChecked());
		assertEquals("5", lastPlayed.getText().toString());

		previews.setChecked(true);
		// An empty count must be refused with a dialog, leave both preferences unchanged (the
		// ticked box is not saved either) and keep the screen open.
		lastPlayed.setText("");
		click(config, R.id.save);
		assertEquals("Invalid last played number! Insert an integer!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(prefs().getBoolean(BaseActivity.PREF_LOAD_PREVIEWS, true));
		assertEquals(5, prefs().getInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 10));
		assertFalse(config.isFinishing());

		// The defaults button resets only the widgets to ticked and 10; the save that follows
		// stores 7 and finishes the screen.
		click(config, R.id.defaults);
		assertTrue(previews.isChecked());
		assertEquals("10", lastPlayed.getText().toString());
		lastPlayed.setText("7");
		click(config, R.id.save);
		assertTrue(prefs().getBoolean(BaseActivity.PREF_LOAD_PREVIEWS, false));
		assertEquals(7, prefs().getInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 10));
		assertTrue(config.isFinishing());
	}

	@Test
	public void favoritesAreExportedToAndImportedFromTheSdCard() throws Exception {
		Activity query = launch();
		// Saved after the start-up load has read the (empty) favourites, which it fetches.
		waitFor(() -> SharedState.favoriteVideos != null);
		// Favourites are stored as comma-terminated ids.
		prefs().edit().putString(BaseActivity.PREF_FAV_VIDEOS, "a1,b2,").commit();
		shadowOf(query).clickMenuItem(R.id.settings);
		Activity config = next(query);
		// Export is expected to write the stored favourites string to this file byte for byte.
		File file = FileIO.openSDCardFile("/MakeupTutorials/favorites.csv");

		click(config, R.id.exportSdButton);
		// Export runs off the main thread, and any toast marks it as done.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("a1,b2,", new String(Files.readAllBytes(file.toPath())));

		// The file is overwritten, then import is confirmed with the positive button. The stored
		// favourites must become the file's text, and the cached list must be cleared so that the
		// next screen reads the list again.
		Files.write(file.toPath(), "c3,d4,".getBytes());
		click(config, R.id.importFromSdButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Succesfully Imported!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("c3,d4,", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, ""));
		assertNull(SharedState.favoriteVideos);
	}
}
