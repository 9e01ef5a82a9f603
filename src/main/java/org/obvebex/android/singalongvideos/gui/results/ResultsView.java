/*
 * Shows the videos in SharedState.results in pages of STEP entries, with next and previous
 * buttons, tap to play, and a long-press dialog to toggle a favorite, play, or open the info
 * screen. loadNext copies the next slice of allVideos into currentlyShowing, rebuilds the list
 * adapter and updates the buttons. When previews are enabled, it also starts a background thread
 * that fetches each preview and posts adapter refreshes through mHandler. showingIndex is the
 * shared paging cursor, and the previous button rewinds it before calling loadNext. The options
 * menu emails the full result list.
 */
package org.obvebex.android.singalongvideos.gui.results;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.gui.BaseActivity;
import org.obvebex.android.singalongvideos.gui.SharedState;
import org.obvebex.android.singalongvideos.gui.info.InfoView;
import org.obvebex.android.singalongvideos.model.Video;

/**
 * Activity for showing a result
 * 
 */
public class ResultsView extends BaseActivity {

    private static final String FAVORITE = "Set / Unset Favorite";
    private static final String PLAY = "Play";
    private static final String INFO = "Information";
    private static final int OPTIONS_DIALOG = 0;

    /**
     * Page size; it is also the amount showingIndex advances on each loadNext, even on a short
     * last page.
     */
    private static final int STEP = 10;

    /**
     * Row of the last long-press, stored because the options dialog is created once and reused, so
     * its listener must read the position at click time.
     */
    private int longClickPos;

    /**
     * Index just past the page on screen, counted as if every page were full: with 25 videos,
     * successive pages leave it at 10, 20, then 30.
     */
    private int showingIndex = 0;
    private List<Video> allVideos;

    private List<Video> currentlyShowing;

    /**
     * Created with the activity on the main thread, so posted runnables run there, where adapter
     * changes are allowed.
     */
    final Handler mHandler = new Handler();

    private ResultsAdapter adapter;

    /**
     * Posted by the preview thread after each image so the list redraws with it.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);

        loadAd();

        // When there are no results, neither the list nor the button handlers are set up.
        if (SharedState.results != null) {

            // The copy keeps paging over a fixed list of the same Video objects.
            allVideos = new ArrayList<Video>(SharedState.results);
            loadNext();

            TextView title = findViewById(R.id.title);
            title.setText(SharedState.resultsTitle);

            Button close = findViewById(R.id.closeButton);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            Button nextButton = findViewById(R.id.nextButton);
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadNext();
                }
            });

            Button previousButton = findViewById(R.id.prevButton);
            previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // It goes back two steps because showingIndex already points past the current
                    // page and loadNext adds STEP again: from 30 it drops to 10, and entries 10 to
                    // 19 are shown.
                    showingIndex -= (2 * STEP);
                    if (showingIndex < 0) {
                        showingIndex = 0;
                    }
                    loadNext();
                }
            });

            calculateButtonState();
        }
    }

    private void calculateButtonState() {
        Button nextButton = findViewById(R.id.nextButton);
        // Next stays enabled only while the cursor is before the end; with 25 videos it reaches 30
        // on the last page, which disables Next.
        nextButton.setEnabled(showingIndex < allVideos.size());

        Button previousButton = findViewById(R.id.prevButton);
        // True from the second page on, since the first page leaves showingIndex at exactly STEP.
        previousButton.setEnabled(showingIndex > STEP);
    }

    private void loadNext() {
        currentlyShowing = new ArrayList<Video>();
        final int end = (showingIndex + STEP);
        // The loop stops at the list end, so the last page can hold fewer than STEP videos.
        for (int index = showingIndex; index < end && index < allVideos.size(); index++) {
            currentlyShowing.add(allVideos.get(index));
        }
        showingIndex += STEP;
        initList();
        calculateButtonState();

        // release all previous loaded previews
        for (Video v : SharedState.results) {
            // Clears every result's drawable before the new page's previews are fetched, so images
            // from pages left behind are released.
            v.resetPreview();
        }

        if (getLoadPreviews()) {
            loadPreviews();
        }
    }

    private void initList() {
        ListView list = findViewById(R.id.resultsList);
        // Each page gets a new adapter; replacing the field lets mUpdateResults and the dialog
        // refresh the list that is on screen.
        adapter = new ResultsAdapter(this, android.R.layout.simple_list_item_1, currentlyShowing,
                getLoadPreviews());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Video v = currentlyShowing.get(pos);
                play(v);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Returning true consumes the long-press, so no item click follows it.
                longClickPos = pos;
                showDialog(OPTIONS_DIALOG);
                return true;
            }
        });
    }

    /**
     * Records the video with addLastPlayed, then lets the system open the URL with whatever
     * handles ACTION_VIEW.
     */
    private void play(Video v) {
        addLastPlayed(v);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getUrl())));
    }

    private void loadPreviews() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Iterates over a snapshot, since loadNext can replace currentlyShowing while this
                // thread runs.
                ArrayList<Video> copy = new ArrayList<Video>(currentlyShowing);
                for (Video v : copy) {
                    v.loadPreview();
                    mHandler.post(mUpdateResults);
                    try {
                        // Pauses 200 ms between fetches; an interrupt only cuts the pause short.
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }
            }
        };
        thread.start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case OPTIONS_DIALOG:
            final CharSequence[] items = { FAVORITE, PLAY, INFO };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Options");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // Reads the stored long-press row, not a position bound when the dialog was
                    // built.
                    Video v = currentlyShowing.get(longClickPos);

                    if (items[item].equals(FAVORITE)) {
                        // Either branch saves the favorites and refreshes the adapter, so the
                        // row's favorite mark follows the change.
                        if (isVideoFavorite(v)) {
                            SharedState.favoriteVideos.remove(v);
                            saveFavorites();
                            adapter.notifyDataSetChanged();
                        } else {
                            SharedState.favoriteVideos.add(v);
                            saveFavorites();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (items[item].equals(PLAY)) {
                        play(v);
                    }

                    if (items[item].equals(INFO)) {
                        // The selected video reaches InfoView through SharedState rather than
                        // through the intent.
                        SharedState.videoInfo = v;
                        Intent infoIntent = new Intent(ResultsView.this, InfoView.class);
                        startActivity(infoIntent);
                    }
                }
            });
            dialog = builder.create();
            break;
        }

        return dialog;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.query_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.exportToEmail:
            if (SharedState.results != null) {
                Resources appR = getApplicationContext().getResources();
                // The app name is looked up by resource name and prefixed to the results title in
                // the text given to exportVideosEmail.
                CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string",
                        getApplicationContext().getPackageName()));

                // Every result is exported, not only the page on screen, taken from a copy of the
                // list.
                ArrayList<Video> copy = new ArrayList<Video>(SharedState.results);
                exportVideosEmail(txt + ": " + SharedState.resultsTitle, copy);
            }
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
}
