/*
 * Exercises the screens that fetch and list videos, against a YouTubeStandIn HTTP server on
 * loopback. Its catalogue is written once for the whole class. Before each test the app is pointed
 * at the server through the youtube.api system property and previews are turned off. Tests then
 * follow the intents from the query screen to results, to the info screen, or to an ACTION_VIEW
 * watch address. Helpers build rows from the results adapter and pick options in the long-press
 * dialog. Assertions check matches, paging by ten, the favourites and history in the preferences,
 * the email export and the error dialog.
 */
package org.obvebex.android.singalongvideos.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.gui.info.InfoView;
import org.obvebex.android.singalongvideos.gui.results.ResultsView;
import org.robolectric.shadows.ShadowAlertDialog;

import youtube.YouTubeStandIn;

/**
 * The screens that list videos, run against the stand-in video service with a small catalogue.
 */
public class VideoServiceTest extends AppTest {

	/**
	 * Kept so that the unreachable-service test can start a second server on the same catalogue.
	 */
	private static File catalogueFile;
	private static YouTubeStandIn service;

	/**
	 * One server for all, as the app caches videos with their preview addresses.
	 */
	@BeforeClass
	public static void startService() throws Exception {
		StringBuilder catalogue = new StringBuilder();
		// Each Pop line holds kind, id, title, description, channel, seconds (60+i), views
		// (100*i), likes (i) and dislikes (1); for i=3 that gives p03, 63 s, 300 views and 3
		// likes. No Pop line contains "rock", so a Rock search finds only rock1.
		for (int i = 1; i <= 12; i++) {
			catalogue.append(String.format("video\tp%02d\tPop Star %02d - Hit (Karaoke)\tPop karaoke\tPop Studio\t%d\t%d\t%d\t1\n", i, i, 60 + i, 100 * i, i));
		}
		// Of the Ada entries, ada2 carries "with vocals", which the search excludes, and ada3 has
		// none of vocal, voice, backing track or karaoke. The channel matches but is dropped as a
		// non-video. The rock line's empty counts are left out of its statistics.
		catalogue.append("video\tada1\tAda Moon - Night Bus (Karaoke Version)\tSing her ballad\tAda Moon Official\t245\t1500\t30\t2\n")
				.append("video\tada2\tAda Moon - Night Bus (with vocals)\tkaraoke practice\tAda Moon Official\t245\t1\t1\t1\n")
				.append("video\tada3\tAda Moon - Night Bus (Live)\tconcert\tAda Moon Official\t300\t1\t1\t1\n")
				.append("channel\tadach\tAda Moon Karaoke\tAll her songs\tAda Moon Official\t0\t\t\t\n")
				.append("video\trock1\tLoud Band - Thunder (Rock Backing Track)\tno singer\tLoud Band\t95\t\t\t\n");
		// The file is removed when the JVM exits.
		catalogueFile = File.createTempFile("catalogue", ".tsv");
		catalogueFile.deleteOnExit();
		Files.write(catalogueFile.toPath(), catalogue.toString().getBytes("UTF-8"));
		// Port 0 takes a free port, and address() reports it.
		service = new YouTubeStandIn(catalogueFile.toPath(), 0);
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	@Before
	public void pointTheAppAtTheService() {
		// The app builds its request addresses on this host instead of the googleapis one, as
		// RulesTest shows.
		System.setProperty("youtube.api", service.address());
		// Previews load on a slow thread of their own; only the previews test waits for them.
		prefs().edit().putBoolean(BaseActivity.PREF_LOAD_PREVIEWS, false).commit();
	}

	@After
	public void clearTheSetting() {
		// Cleared so that other test classes get the default host.
		System.clearProperty("youtube.api");
	}

	private static ResultsView searchArtist(Activity query, String artist) throws Exception {
		((EditText) query.findViewById(R.id.artisttext)).setText(artist);
		click(query, R.id.queryButton);
		// next() waits until the query screen's worker has started the results intent.
		return (ResultsView) next(query);
	}

	private static ResultsView searchStyle(Activity query, String style) throws Exception {
		GridView grid = query.findViewById(R.id.gridview);
		// Clicks each tile whose label equals the style; every grid child is a Button.
		for (int i = 0; i != grid.getChildCount(); i++) {
			Button tile = (Button) grid.getChildAt(i);
			if (tile.getText().toString().equals(style)) {
				tile.performClick();
			}
		}
		return (ResultsView) next(query);
	}

	private static ListView list(Activity results) {
		return results.findViewById(R.id.resultsList);
	}

	private static View row(Activity results, int position) {
		// A fresh row with no recycled view reflects the adapter's current data even when the list
		// has not been laid out.
		return list(results).getAdapter().getView(position, null, list(results));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void tapRow(Activity results, int position) {
		// The view is null and the id is 0, so the item listener is expected to go by position
		// alone.
		list(results).performItemClick(null, position, 0);
	}

	/**
	 * Long-presses a row and picks one of its options: 0 favourite, 1 play, 2 information.
	 */
	private static void option(Activity results, int position, int option) {
		// Calls the long-click listener directly instead of dispatching touches; the options
		// appear as the latest alert dialog.
		list(results).getOnItemLongClickListener().onItemLongClick(list(results), null, position, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		idle();
	}

	private static String watched(Activity activity) throws Exception {
		// The next intent the activity started; playback must be an ACTION_VIEW whose data is the
		// watch address.
		Intent view = started(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData().toString();
	}

	@Test
	public void searchByArtistListsTheMatchingVideos() throws Exception {
		ResultsView results = searchArtist(launch(), "Ada Moon");
		assertEquals("Search Results", ((TextView) results.findViewById(R.id.title)).getText().toString());
		// Only ada1 qualifies, so there is exactly one row.
		assertEquals(1, list(results).getCount());
		View row = row(results, 0);
		assertEquals("Ada Moon - Night Bus (Karaoke Version)", text(row, R.id.videoTitle));
		assertEquals("Ada Moon Official", text(row, R.id.author));
		assertEquals("Sing her ballad", text(row, R.id.videoDescription));
		// 245 seconds is shown as minutes and seconds: 4*60+5 gives 04:05.
		assertEquals("04:05", text(row, R.id.videoDuration));
		assertEquals("30", text(row, R.id.likesText));
		assertEquals("2", text(row, R.id.dislikesText));
		assertEquals("1500", text(row, R.id.viewCountText));
	}

	@Test
	public void searchByStyleTileAndByCustomStyle() throws Exception {
		ResultsView rock = searchStyle(launch(), "Rock");
		assertEquals(1, list(rock).getCount());
		assertEquals("Loud Band - Thunder (Rock Backing Track)", text(row(rock, 0), R.id.videoTitle));

		// With this stored value, the first custom button is expected to search Pop, giving a full
		// first page of ten Pop rows.
		prefs().edit().putString(BaseActivity.PREF_LAST_QUERY, "Pop,Custom style 2,").commit();
		Activity query = launch();
		click(query, R.id.customStyleButton1);
		ResultsView pop = (ResultsView) next(query);
		assertEquals(10, list(pop).getCount());
		for (int i = 0; i != 10; i++) {
			assertTrue(text(row(pop, i), R.id.videoTitle).startsWith("Pop Star"));
		}
	}

	@Test
	public void resultsArePagedByTen() throws Exception {
		// Twelve Pop entries match; with ten to a page, the first page has ten rows and the second
		// has two (p11 and p12).
		ResultsView results = searchStyle(launch(), "Pop");
		Button previous = results.findViewById(R.id.prevButton);
		Button next = results.findViewById(R.id.nextButton);
		assertEquals(10, list(results).getCount());
		assertTrue(next.isEnabled());
		assertFalse(previous.isEnabled());

		click(results, R.id.nextButton);
		assertEquals(2, list(results).getCount());
		assertEquals("Pop Star 11 - Hit (Karaoke)", text(row(results, 0), R.id.videoTitle));
		assertFalse(next.isEnabled());
		assertTrue(previous.isEnabled());

		click(results, R.id.prevButton);
		assertEquals(10, list(results).getCount());
		assertEquals("Pop Star 01 - Hit (Karaoke)", text(row(results, 0), R.id.videoTitle));
		assertFalse(previous.isEnabled());

		// Close finishes the results screen.
		click(results, R.id.closeButton);
		assertTrue(results.isFinishing());
	}

	@Test
	public void playingSendsTheVideoAndKeepsItInHistory() throws Exception {
		// History keeps two videos.
		prefs().edit().putInt(BaseActivity.PREF_NUMBER_LAST_PLAYED, 2).commit();
		ResultsView results = searchStyle(launch(), "Pop");
		// Trace: p01 is played, then p02 through the play option, then p01 again, giving
		// "p01,p02,": newest first, with the repeat moved to the front and not duplicated. Playing
		// p03 then gives "p03,p01,", and the oldest, p02, falls off the limit of two.
		tapRow(results, 0);
		assertEquals("https://www.youtube.com/watch?v=p01", watched(results));
		option(results, 1, 1);
		assertEquals("https://www.youtube.com/watch?v=p02", watched(results));
		tapRow(results, 0);
		assertEquals("p01,p02,", prefs().getString(BaseActivity.PREF_LAST_PLAYED, ""));
		tapRow(results, 2);
		assertEquals("p03,p01,", prefs().getString(BaseActivity.PREF_LAST_PLAYED, ""));
	}

	@Test
	public void favoritesAreSetAndListedAndHistoryListsThePlayed() throws Exception {
		Activity query = launch();
		ResultsView results = searchStyle(query, "Pop");
		// Each pick toggles a favourite: p01 on, p04 on, p06 on, p04 off, leaving "p01,p06," in
		// the order added.
		option(results, 0, 0);
		option(results, 3, 0);
		option(results, 5, 0);
		option(results, 3, 0);
		assertEquals("p01,p06,", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, ""));
		assertTrue(shown(row(results, 0).findViewById(R.id.favorite)));
		assertFalse(shown(row(results, 3).findViewById(R.id.favorite)));
		// Plays p08, which becomes the only history entry.
		tapRow(results, 7);

		// The query screen's buttons still work after it has started the results screen.
		click(query, R.id.favoritesButton);
		ResultsView favorites = (ResultsView) next(query);
		assertEquals("Favorites", ((TextView) favorites.findViewById(R.id.title)).getText().toString());
		assertEquals(2, list(favorites).getCount());
		assertEquals("Pop Star 06 - Hit (Karaoke)", text(row(favorites, 1), R.id.videoTitle));

		click(query, R.id.lastPlayedButton);
		ResultsView history = (ResultsView) next(query);
		assertEquals("History", ((TextView) history.findViewById(R.id.title)).getText().toString());
		assertEquals(1, list(history).getCount());
		assertEquals("Pop Star 08 - Hit (Karaoke)", text(row(history, 0), R.id.videoTitle));
	}

	@Test
	public void informationShowsTheVideoTogglesTheFavoriteAndPlays() throws Exception {
		ResultsView results = searchStyle(launch(), "Rock");
		option(results, 0, 2);
		InfoView info = (InfoView) next(results);
		assertEquals("Loud Band - Thunder (Rock Backing Track)", ((TextView) info.findViewById(R.id.titleText)).getText().toString());
		assertEquals("Author: Loud Band", ((TextView) info.findViewById(R.id.author)).getText().toString());
		// rock1 lasts 95 seconds, shown as 01:35; its missing counts are shown as "-".
		assertEquals("Duration: 01:35", ((TextView) info.findViewById(R.id.videoDuration)).getText().toString());
		assertEquals("-", ((TextView) info.findViewById(R.id.likesText)).getText().toString());
		assertEquals("-", ((TextView) info.findViewById(R.id.viewCountText)).getText().toString());

		CheckBox favorite = info.findViewById(R.id.favorite);
		assertFalse(shown(info.findViewById(R.id.favoriteIcon)));
		// Each click toggles rock1 in the stored favourites, and the icon's visibility follows.
		favorite.performClick();
		assertEquals("rock1,", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, ""));
		assertTrue(shown(info.findViewById(R.id.favoriteIcon)));
		favorite.performClick();
		assertEquals("", prefs().getString(BaseActivity.PREF_FAV_VIDEOS, ""));
		assertFalse(shown(info.findViewById(R.id.favoriteIcon)));

		click(info, R.id.playButton);
		assertEquals("https://www.youtube.com/watch?v=rock1", watched(info));
	}

	@Test
	public void previewsLoadWhenOnAndGoWhenOff() throws Exception {
		ResultsView without = searchArtist(launch(), "Ada Moon");
		// With previews off, the row has no preview view at all.
		assertNull(row(without, 0).findViewById(R.id.preview));

		prefs().edit().putBoolean(BaseActivity.PREF_LOAD_PREVIEWS, true).commit();
		ResultsView with = searchArtist(launch(), "Ada Moon");
		// Waits until the thumbnail from the server's /thumbnails path is set on the image view.
		waitFor(() -> ((ImageView) row(with, 0).findViewById(R.id.preview)).getDrawable() != null);
		assertTrue(shown(row(with, 0).findViewById(R.id.preview)));
	}

	@Test
	public void resultsAreExportedByEmail() throws Exception {
		ResultsView results = searchStyle(launch(), "Rock");
		shadowOf(results).clickMenuItem(R.id.exportToEmail);
		Intent chooser = started(results);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Sing Along Videos: Search Results", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body holds each video's title, its watch address and a blank line.
		assertEquals("Loud Band - Thunder (Rock Backing Track)\nhttps://www.youtube.com/watch?v=rock1\n\n",
				email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anUnreachableServiceShowsTheErrorDialog() throws Exception {
		Activity query = launch();
		// A server started and stopped at once leaves an address where nothing listens, so the
		// fetch fails.
		YouTubeStandIn gone = new YouTubeStandIn(catalogueFile.toPath(), 0);
		gone.stop();
		System.setProperty("youtube.api", gone.address());
		((EditText) query.findViewById(R.id.artisttext)).setText("Ada Moon");
		click(query, R.id.queryButton);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Cannot fetch results!\nError occured: "));
		// The failure must open no results screen.
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void aVideoFetchedTwiceAndPlayedTwiceIsInHistoryOnce() throws Exception {
		// p01 starts as both a favourite and in history; after it is fetched for the favourites
		// list and played again, history must still hold it only once.
		prefs().edit().putString(BaseActivity.PREF_FAV_VIDEOS, "p01,").putString(BaseActivity.PREF_LAST_PLAYED, "p01,").commit();
		Activity query = launch();
		click(query, R.id.favoritesButton);
		ResultsView favorites = (ResultsView) next(query);
		tapRow(favorites, 0);
		assertEquals("p01,", prefs().getString(BaseActivity.PREF_LAST_PLAYED, ""));
	}
}
