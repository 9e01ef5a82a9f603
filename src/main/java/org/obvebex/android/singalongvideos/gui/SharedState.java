/*
 * Static fields that activities read and write directly, holding video lists and flags shared
 * across screens.
 */
package org.obvebex.android.singalongvideos.gui;

import java.util.List;

import org.obvebex.android.singalongvideos.model.Video;

public class SharedState {

	public static List<Video> favoriteVideos;
	public static List<Video> lastPlayedVideos;
	public static List<Video> results;
	public static String resultsTitle;

	public static Video videoInfo;
	
	public static boolean refreshView = false;

}
