/*
 * Settings screen that shows the stored preview and last-played values, saves them when Save is
 * pressed and then closes. Its other buttons run the inherited SD card export and import of
 * favorites. Save sets SharedState.refreshView so the screen returned to can tell that settings
 * changed.
 */
package org.obvebex.android.singalongvideos.gui.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.StringTokenizer;

import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.gui.BaseActivity;
import org.obvebex.android.singalongvideos.gui.SharedState;

public class ConfigView extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		final CheckBox loadPreviewsCheck = findViewById(R.id.loadPreviews);
		final EditText lastPlayedText = findViewById(R.id.lastPlayedText);
		
		Button exportSd = findViewById(R.id.exportSdButton);
		exportSd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportFavToSdCard();
			}
			
		});
		Button importSd = findViewById(R.id.importFromSdButton);
		importSd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importFavFromSdCard();
			}
		});
		
		Button save = findViewById(R.id.save);
		Button cancel = findViewById(R.id.cancel);
		Button restore = findViewById(R.id.defaults);
		
		// The fields are filled from the stored values, so they show the current settings before
		// any edit.
		loadPreviewsCheck.setChecked(getLoadPreviews());
		lastPlayedText.setText(Integer.toString(getLastPlayedNumber()));
		
		save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// check if I have load previews checked
				editor.putBoolean(PREF_LOAD_PREVIEWS, loadPreviewsCheck.isChecked());
				try{
					// Any value Integer.parseInt accepts is stored, including zero or a negative
					// number, while text such as "ten" throws and leads to the error dialog.
					editor.putInt(PREF_NUMBER_LAST_PLAYED, Integer.parseInt(lastPlayedText.getText().toString()));
				}catch(Exception e){
					error("Invalid last played number! Insert an integer!");
					// Returning before commit means nothing is written when the number is invalid,
					// not even the checkbox state.
					return;
				}
				// and after I saved the data I set a flag telling the app to refresh the view, just on the way back
				SharedState.refreshView = true;
				editor.commit();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		restore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only resets the fields to the defaults used by getLoadPreviews and
				// getLastPlayedNumber; nothing is stored until Save.
				loadPreviewsCheck.setChecked(true);
				lastPlayedText.setText("10");
			}
			
		});

	}
	
	/**
	 * Joins the pieces between spaces, so "Hard  Rock" becomes "HardRock"; only the space
	 * character is removed, not tabs or newlines.
	 */
	public String removeSpaces(String s) {
	    StringTokenizer st = new StringTokenizer(s," ",false);
	    String t="";
	    while (st.hasMoreElements()) t += st.nextElement();
	    return t;
	}

}
