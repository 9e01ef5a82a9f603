/*
 * Search screen: the user types an artist, then picks a style tile or one of two editable
 * custom-style buttons. A background thread queries YouTubeApi, stores the list in
 * SharedState.results and opens ResultsView. The Favorites and History buttons do the same with
 * lists loaded lazily into SharedState.favoriteVideos and lastPlayedVideos. Worker threads report
 * failures by setting message and exception, then posting mUpdateResults through mHandler so the
 * error appears on the UI thread. Each custom button keeps its default label in its tag; while its
 * text equals the tag it is drawn grey italic and a tap opens the editor instead of searching.
 */
package org.obvebex.android.singalongvideos.gui.query;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.gui.BaseActivity;
import org.obvebex.android.singalongvideos.gui.SharedState;
import org.obvebex.android.singalongvideos.gui.config.ConfigView;
import org.obvebex.android.singalongvideos.gui.results.ResultsView;
import org.obvebex.android.singalongvideos.web.YouTubeApi;
import org.json.JSONException;

public class QueryView extends BaseActivity {
	/**
	 * Id of the progress dialog driven by showDialog, onCreateDialog and dismissDialog.
	 */
	private static final int ID_DIALOG_SEARCHING=1;
	private StylesTileAdapter adapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_screen);
		
		loadAd();
		
		// Preloads history and favorites in the background so later taps may find them cached;
		// failures are dropped here because the lists stay null and loadFavorites or
		// loadLastPlayed fetch again and report the error.
		Thread t=new Thread() {
			@Override
			public void run() {
				try {
					loadLastPlayedDirectly();
					loadFavoritesDirectly();
				} catch(Exception e) {
				}
			}
		};
		t.start();
		
		initializeStyles();
		
		Button customStyleButton1 = findViewById(R.id.customStyleButton1);
		Button customStyleButton2 = findViewById(R.id.customStyleButton2);
		Button favorites = findViewById(R.id.favoritesButton);
		favorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveUserState();
				loadFavorites();
			}
		});
		Button lastPlayed = findViewById(R.id.lastPlayedButton);
		lastPlayed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// History sets its title before loading, while Favorites sets its title only after
				// a successful load.
				SharedState.resultsTitle="History";
				saveUserState();
				loadLastPlayed();
			}
		});
		final Button query=findViewById(R.id.queryButton);
		query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveUserState();
				SharedState.resultsTitle="Search Results";
				search(null);
			}
		});
		// The search button stays disabled until the artist field has usable text.
		query.setEnabled(false);
		final EditText artistTxt = findViewById(R.id.artisttext);
		artistTxt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count)  {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable text) {
				String s=artistTxt.getText().toString();
				// Enabled unless the text is empty or exactly one space; two spaces, for example,
				// still enable it.
				query.setEnabled(s!=null && !s.equals("") && !s.equals(" "));
			}
			
		});
		registerCustomButtonListener(customStyleButton1);
		registerCustomButtonListener(customStyleButton2);
		
		// Saved labels are restored before recolouring, because the styling compares each button's
		// text with its tag.
		setLastUserState();
		updateCustomButtonStates();
	}

	private void registerCustomButtonListener(final Button button) {
		button.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				editCustomStyle(button);
				// Consumes the long press, so the button's click listener does not also run on release.
				return true;
			}
		});
	}

	/**
	 * Opens a text dialog to rename a custom button. OK stores the trimmed text, Reset restores
	 * the tag label, and both recolour and save the labels; Cancel changes nothing.
	 */
	private void editCustomStyle(final Button customStyleButton) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final EditText input = new EditText(this);
		
		input.setWidth(200);
		
		String current=customStyleButton.getText().toString();
		// The field is pre-filled only with a custom label, never with the default tag label.
		if(!current.equals(customStyleButton.getTag())) {
			input.setText(current);
		}
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				// A blank entry, such as "   " once trimmed, falls back to the default tag label,
				// so the button can never end up empty.
				if(value.equals("")) {
					value=customStyleButton.getTag().toString();
				}
				customStyleButton.setText(value);
				updateCustomButtonStates();
				saveUserState();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value=customStyleButton.getTag().toString();
				customStyleButton.setText(value);
				updateCustomButtonStates();
				saveUserState();
			}
		});
		
		alert.show();
	}
	
	private void updateCustomButtonStates() {
		Button customStyleButton1 = findViewById(R.id.customStyleButton1);
		Button customStyleButton2 = findViewById(R.id.customStyleButton2);
		
		updateCustomButtonStates(customStyleButton1);
		updateCustomButtonStates(customStyleButton2);
	}

	private void updateCustomButtonStates(final Button button) {
		// When the text matches the default tag, the button gets the grey italic placeholder look;
		// any custom label is drawn in normal black.
		if(button.getText().equals(button.getTag())) {
			button.setTextColor(Color.parseColor("#777777"));
			button.setTypeface(null, Typeface.ITALIC);
		} else {
			button.setTextColor(Color.BLACK);
			button.setTypeface(null, Typeface.NORMAL);
		}
	}

	/**
	 * Fills the grid with the default styles, where choosing a tile searches with that style. The
	 * two custom buttons share one click listener: a custom label searches with that label, while
	 * a default label opens the editor.
	 */
	private void initializeStyles()  {
		final Button customStyleButton1 = findViewById(R.id.customStyleButton1);
		final Button customStyleButton2 = findViewById(R.id.customStyleButton2);
		final GridView view = findViewById(R.id.gridview);
		List<String> styles = getDefaultStyles();
		
		adapter=new StylesTileAdapter(getApplicationContext(), styles);
		
		adapter.addListener(new StylesTileAdapter.StylesListener() {
			public void styleSelected(String style) {
				search(style);
			}
		});
		
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				Button button=(Button)v;
				String text=button.getText().toString();
				if(!text.equals(button.getTag())) {
					search(text);
				} else {
					editCustomStyle(button);
				}
			}
		};
		
		customStyleButton1.setOnClickListener(l);
		customStyleButton2.setOnClickListener(l);
		view.setAdapter(adapter);
	}
	
	/**
	 * The artist text and search terms are read here on the UI thread before the worker starts.
	 * The worker first makes sure the favorites and history are loaded, ignoring any failure, then
	 * runs the search. A null result reports "Cannot fetch results!", a JSONException reports "No
	 * results found!" with no exception attached, and any other exception is passed along to
	 * error().
	 */
	private void search(String style) {
		EditText artistTxt = findViewById(R.id.artisttext);
		final String artist=artistTxt.getText().toString();
		final String styles=getSearchTerms(style);
		
		saveUserState();
		
		SharedState.resultsTitle="Search Results";
		// The progress dialog is shown before the thread starts, and each exit path of the thread
		// dismisses it.
		showDialog(ID_DIALOG_SEARCHING);
		Thread t=new Thread() {
			@Override
			public void run() {
				try {
					loadFavoritesDirectly();
					loadLastPlayedDirectly();
				} catch(Exception e) {
				}
				try {
					YouTubeApi api=new YouTubeApi();
					SharedState.results=api.searchVideo(styles, artist);
					if(SharedState.results==null) {
						dismissDialog(ID_DIALOG_SEARCHING);
						// Inside the anonymous Thread, exception and message are the activity's fields.
						// They must be assigned before the post, because mUpdateResults reads them
						// on the UI thread.
						exception=null;
						message="Cannot fetch results!";
						mHandler.post(mUpdateResults);
						return;
					}
					
					Intent i=new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				} catch(JSONException e) {
					dismissDialog(ID_DIALOG_SEARCHING);
					exception=null;
					message="No results found!";
					mHandler.post(mUpdateResults);
					return;
				}
				catch(Exception e) {
					dismissDialog(ID_DIALOG_SEARCHING);
					exception=e;
					message="Cannot fetch results!";
					mHandler.post(mUpdateResults);
					return;
				}
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start();
	}
	
	/**
	 * Both lazy loaders are synchronized on the activity, so the startup thread and a button's
	 * thread never fetch at the same time. Because the null check happens under the lock, a list
	 * that loaded successfully is fetched only once, while a failed fetch leaves it null so the
	 * next call tries again.
	 */
	private synchronized void loadFavoritesDirectly() throws Exception {
		if(SharedState.favoriteVideos==null) {
			SharedState.favoriteVideos=new YouTubeApi().fetchVideos(getFavVideos());
		}
	}
	
	private void loadFavorites() {
		showDialog(ID_DIALOG_SEARCHING);
		Thread t=new Thread() {
			@Override
			public void run() {
				try {
					loadFavoritesDirectly();
					// results and favoriteVideos now refer to the same list object.
					SharedState.results=SharedState.favoriteVideos;
					if(SharedState.results==null) {
						dismissDialog(ID_DIALOG_SEARCHING);
						exception=null;
						message="Cannot fetch results!";
						mHandler.post(mUpdateResults);
						return;
					}
					
					// The title is set only after the favorites loaded successfully.
					SharedState.resultsTitle="Favorites";
					Intent i=new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				} catch(Exception e) {
					dismissDialog(ID_DIALOG_SEARCHING);
					exception=e;
					message="Cannot fetch data!";
					mHandler.post(mUpdateResults);
				}
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start();
	}
	
	private synchronized void loadLastPlayedDirectly() throws Exception  {
		if(SharedState.lastPlayedVideos==null) {
			SharedState.lastPlayedVideos=new YouTubeApi().fetchVideos(getLastPlayedVideos());
		}
	}
	
	private void loadLastPlayed() {
		showDialog(ID_DIALOG_SEARCHING);
		Thread t=new Thread() {
			@Override
			public void run() {
				try {
					loadLastPlayedDirectly();
					SharedState.results=SharedState.lastPlayedVideos;
					if(SharedState.results==null) {
						exception=null;
						message="Cannot fetch data!";
						dismissDialog(ID_DIALOG_SEARCHING);
						mHandler.post(mUpdateResults);
						return;
					}
					
					Intent i=new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				} catch(Exception e) {
					dismissDialog(ID_DIALOG_SEARCHING);
					exception=e;
					message="Cannot fetch data!";
					mHandler.post(mUpdateResults);
					return;
				}
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread.
	 */
	final Handler mHandler=new Handler();
	final Runnable mUpdateResults=new Runnable() {
		public void run() {
			// Calls the error overload that takes the exception only when a worker stored one;
			// otherwise only the message is shown.
			if(exception!=null) {
				error(message, exception);				
			} else {
				error(message);
			}
		}
	};
	
	/**
	 * Written by worker threads just before they post mUpdateResults, and read by that runnable.
	 */
	private String message;
	private Exception exception;

	/**
	 * Dismisses the progress dialog before state is saved; dismissDialog throws if the dialog was
	 * never shown, so that exception is ignored.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		try {
			dismissDialog(ID_DIALOG_SEARCHING);
		} catch(Exception e) {}
		super.onSaveInstanceState(outState);
	}
	
    /**
     * The progress dialog is indeterminate and can be cancelled, but cancelling only hides it; the
     * worker thread keeps running and may still open ResultsView.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	if(id==ID_DIALOG_SEARCHING) {
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		dialog=progressDialog;
    		
    		progressDialog.setTitle("Fetching data...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
    	} else {
    		dialog=super.onCreateDialog(id);
    	}
    	
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		
        switch (item.getItemId()) {
        case R.id.settings:
        	Intent i=new Intent(this, ConfigView.class);
        	startActivity(i);
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
            break;
        }
		
        return retValue;
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
		// refreshView requests a reload of the saved custom labels when this screen comes back
		// into view, and it is cleared so the reload happens only once.
		if(SharedState.refreshView) {
			setLastUserState();
			SharedState.refreshView=false;
		}
    }
    
    /**
     * Saves the two custom labels in a fixed order, button 1 then button 2, even when a label is
     * still the default.
     */
    private void saveUserState() {
		Button customStyleButton1 = findViewById(R.id.customStyleButton1);
		Button customStyleButton2 = findViewById(R.id.customStyleButton2);

		String custom1=customStyleButton1.getText().toString();
		String custom2=customStyleButton2.getText().toString();
		
		ArrayList<String> strings=new ArrayList<String>();
		strings.add(custom1);
		strings.add(custom2);
		
		saveUserStyles(strings);
    }
    
    private void setLastUserState() {
		Button customStyleButton1 = findViewById(R.id.customStyleButton1);
		Button customStyleButton2 = findViewById(R.id.customStyleButton2);
		
		List<String> strings=getUserStyles();
		
		// With no saved labels the buttons keep their layout text; a single saved label changes
		// only the first button.
		if(strings==null || strings.size()==0) return;
		
		if(strings.size()>=1) {
			customStyleButton1.setText(strings.get(0));
		}
		if(strings.size()>=2) {
			customStyleButton2.setText(strings.get(1));
		}
    }
}
