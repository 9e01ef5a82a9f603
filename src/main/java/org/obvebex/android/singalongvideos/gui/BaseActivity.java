/*
 * Base activity that keeps user settings and lists of video ids in one private preferences file
 * and gives its subclasses shared helpers. Favorite and last-played ids are stored as strings
 * joined by the separator. They are split into lists when read and rebuilt from the static Video
 * lists in SharedState when saved. Email export and SD card export or import run on worker
 * threads, which dismiss a progress dialog and report their result through a toast posted to the
 * activity's Handler.
 */
package org.obvebex.android.singalongvideos.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.model.Video;
import org.obvebex.android.singalongvideos.utils.FileIO;

public class BaseActivity extends Activity {

	public static final String PREFS_NAME = "SingAlong";
	public static final String PREF_LOAD_PREVIEWS = "PREVIEWS";
	public static final String PREF_NUMBER_LAST_PLAYED = "LAST_PLAYED_NUMBER";
	public static final String PREF_LAST_QUERY = "LAST_QUERY_ADITIONAL";
	public static final String PREF_FAV_VIDEOS = "FAV_VIDEOS";
	public static final String PREF_LAST_PLAYED = "LAST_PLAYED";
	public static final String SEPARATOR = ",";

	/**
	 * getDefaultStyles splits this on SEPARATOR, which gives six styles in this order.
	 */
	private static final String DEFAULT_STYLES = "Pop,Rock,Jazz,Soul,Metal,Gospel";
	private static final String FAV_FILENAME = "favorites.csv";
	private static final String PATH = "/MakeupTutorials/";
	private static final Hashtable<String, String> keywords = new Hashtable<String, String>();
	
	/**
	 * Returns the replacement search terms registered for the given style,
	 * or the style itself if there is none.
	 */
	public String getSearchTerms(String s) {
		if(s == null) {
			return null;
		}
		// Keys are looked up in lower case, so "Rock" and "rock" find the same entry; when nothing
		// matches, the style is returned unchanged.
		String terms = keywords.get(s.toLowerCase());
		return terms != null ? terms : s;
	}

	protected boolean getLoadPreviews() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Previews are on when this setting has never been saved.
		return settings.getBoolean(PREF_LOAD_PREVIEWS, true);
	}

	protected List<String> getDefaultStyles() {
		List<String> list = new ArrayList<String>();
		if (DEFAULT_STYLES.length() != 0) {
			String[] s = DEFAULT_STYLES.split(SEPARATOR);
			for (String ss : s) {
				list.add(ss);
			}
		}
		return list;
	}
	
	protected int getLastPlayedNumber() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Ten is the default size of the last-played list, the same value the settings screen
		// restores.
		return settings.getInt(PREF_NUMBER_LAST_PLAYED, 10);
	}

	private List<String> parseVideos(String ids) {
		List<String> list;
		// This check is needed because splitting an empty string yields one empty element, which
		// would otherwise become a blank id.
		if (ids.length() == 0) {
			list = new ArrayList<String>();
		} else {
			// String.split drops trailing empty strings, so a stored "a,b," parses to [a, b].
			String[] vids = ids.split(SEPARATOR);
			list = new ArrayList<String>();
			for (String s : vids) {
				list.add(s);
			}
		}
		return list;
	}
	
	protected List<String> getFavVideos() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String ids = settings.getString(PREF_FAV_VIDEOS, "");
		return parseVideos(ids);
	}
	
	protected List<String> getLastPlayedVideos() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String ids = settings.getString(PREF_LAST_PLAYED, "");
		return parseVideos(ids);
	}
	
	/**
	 * Each id is followed by the separator, so videos with ids a and b give "a,b,", which
	 * parseVideos reads back as two ids.
	 */
	private String buildIdsString(List<Video> list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i != list.size(); i++) {
			s.append(list.get(i).getId());
			if (i < list.size())
				s.append(SEPARATOR);
		}
		return s.toString();
	}

	protected void saveFavorites() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// SharedState.favoriteVideos must be non-null here, because buildIdsString reads its size.
		editor.putString(PREF_FAV_VIDEOS, buildIdsString(SharedState.favoriteVideos));
		editor.commit();
	}
	
	protected void saveLastPlayed() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_LAST_PLAYED, buildIdsString(SharedState.lastPlayedVideos));
		editor.commit();
	}
	
	protected void addLastPlayed(Video v) {
		if(SharedState.lastPlayedVideos==null){
			SharedState.lastPlayedVideos = new ArrayList<Video>();
		}
		// Removal uses Video.equals, so every earlier copy of v is removed before v goes to the
		// front, which keeps the list newest first with no duplicates.
		while(SharedState.lastPlayedVideos.contains(v)){
			SharedState.lastPlayedVideos.remove(v);
		}
		SharedState.lastPlayedVideos.add(0,v);
		// Drops items from the tail down to the limit. For example, with a limit of 10 and 10 stored,
		// adding a new video gives 11, and the oldest is removed to leave 10.
		while(SharedState.lastPlayedVideos.size() > getLastPlayedNumber()){
			SharedState.lastPlayedVideos.remove(SharedState.lastPlayedVideos.size()-1);
		}
		// Each addition is written to preferences at once.
		saveLastPlayed();
	}
	
	protected List<String> getUserStyles(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String querys = settings.getString(PREF_LAST_QUERY, "");
		List<String> list = new ArrayList<String>();
		if (querys != null && querys.length() != 0) {
			String[] q = querys.split(SEPARATOR);
			for(String s:q){
				list.add(s);
			}
		}
		return list;
	}

	protected void saveUserStyles(List<String> styles) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		StringBuilder sb = new StringBuilder();
		for (String s:styles) {
			sb.append(s).append(SEPARATOR);
		}
		editor.putString(PREF_LAST_QUERY, sb.toString());
		editor.commit();
	}

	/**
	 * Prints the stack trace and adds the exception message to the text shown in the dialog.
	 */
	protected void error(String message, Exception e) {
		e.printStackTrace();
		error(message + "\nError occured: " + e.getMessage());
	}

	protected void error(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
		alertDialog.setTitle("Problem");
		alertDialog.setMessage(message);
		// The handler does nothing itself, so clicking the button only closes the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();
	}
	
	protected boolean isVideoFavorite(Video v) {
		if (SharedState.favoriteVideos != null) {
			for (int i = 0; i != SharedState.favoriteVideos.size(); i++) {
				// Favorites are matched by name, not by id or equals, and a null list counts as
				// having no favorites.
				if (v.getName().equals(SharedState.favoriteVideos.get(i).getName())) {
					return true;
				}
			}
			return false;
		} else
			return false;
	}

	protected void exportVideosEmail(final String title, final List<Video> videos) {
		// The progress dialog stays open until the worker thread dismisses it after starting the
		// chooser.
		final ProgressDialog progressbarDialog = ProgressDialog.show(this, "Please wait", "Exporting Videos", true);
		Thread t = new Thread() {
			public void run() {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
				String body = "";
				for (Video v : videos) {
					// Each video adds its name on one line, its URL on the next, and then a blank
					// line.
					body += v.getName() + "\n" + v.getUrl() + "\n\n";
				}
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				startActivity(Intent.createChooser(emailIntent, "Emailfile"));
				progressbarDialog.dismiss();
			}
		};
		t.start();
	}
	

	/**
	 * The activity is constructed on the main thread, so this Handler is bound to the main looper
	 * and posted runnables run there, where toasts can be shown.
	 */
	final Handler mHandler = new Handler();
	/**
	 * displayToastMessage and mUpdateResults share this field, so the toast shows whatever it
	 * holds when the runnable runs, not when the runnable was posted.
	 */
	protected String message = "";
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	};

	public void exportFavToSdCard() {
		final ProgressDialog progressbarDialog = ProgressDialog.show(this, "Please wait", "Exporting to the SD card...", true);
		Thread t = new Thread() {
			public void run() {
				// Every branch dismisses the progress dialog, including the failure paths that
				// return early.
				boolean success = FileIO.ensureSdCardFolderExists(PATH);
				if (!success) {
					displayToastMessage("Cannot create folder " + PATH + " in the SD card! Cannot export!");
					progressbarDialog.dismiss();
				} else {
					String filename = PATH + FAV_FILENAME;
					try {
						File f = FileIO.openSDCardFile(filename);
						BufferedWriter bw = new BufferedWriter(new FileWriter(f));
						try {
							// Ids are read from preferences, not from SharedState, and each is
							// followed by the separator, so the file holds one line such as
							// "a,b,".
							for(String id:getFavVideos()){
								bw.write(id);
								bw.write(SEPARATOR);
							}
						} finally {
							bw.close();
						}
						displayToastMessage("Successfuly exported file " + filename);
					} catch (Exception e) {
						progressbarDialog.dismiss();
						displayToastMessage("Cannot create file " + filename + ". " + e.getMessage());
						return;
					}
					progressbarDialog.dismiss();
				}
			}
		};
		t.start();
	}

	protected void importFavFromSdCard() {
		// Nothing is read until the user taps YES; NO only closes the dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Confirmation!").setMessage("This will overwrite your favorites! Sure?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				final ProgressDialog progressbarDialog = ProgressDialog.show(BaseActivity.this, "Please wait", "Importing from SD card...", true);
				Thread t = new Thread() {
					public void run() {
						String strLine;
						String total = "";
						String filename = PATH + FAV_FILENAME;
						try {
							File f = FileIO.openSDCardFile(filename);
							FileInputStream fis = new FileInputStream(f);
							DataInputStream in = new DataInputStream(fis);
							BufferedReader br = new BufferedReader(new InputStreamReader(in));
							try {
								while ((strLine = br.readLine()) != null) {
									// Lines are joined with no separator, so the single line
									// written by exportFavToSdCard is read back unchanged.
									total+=strLine;
								}
							} finally {
								br.close();
								in.close();
								fis.close();
							}
							//save this
							SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// The file text replaces the stored favorites as it is, without any
							// parsing.
							editor.putString(PREF_FAV_VIDEOS, total);
							editor.commit();
							// Clears the in-memory favorites so they no longer reflect the old
							// set; isVideoFavorite returns false until the list is set again.
							SharedState.favoriteVideos = null;
						} catch (Exception e) {
							progressbarDialog.dismiss();
							displayToastMessage("Cannot load file " + filename + ".\n " + e.getMessage());
							return;
						}
						progressbarDialog.dismiss();
						displayToastMessage("Succesfully Imported!");
					}
				};
				t.start();
			}
		}).setNegativeButton("NO", null).show();
	}

	protected void displayToastMessage(String s) {
		// This is called from worker threads, and the text is passed to the main thread through
		// mHandler.
		this.message = s;
		mHandler.post(mUpdateResults);
	}
	
	protected void loadAd() {
		// The current content view must contain R.id.adView; otherwise findViewById returns null
		// and the loadAd call fails.
		AdView adView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	                .build();
	    adView.loadAd(adRequest);
	}

}
