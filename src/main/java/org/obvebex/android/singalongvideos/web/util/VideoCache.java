/*
 * Keeps up to MAX_CACHE videos by id in a static table. A parallel list records the insertion
 * order of ids so that the oldest can be evicted.
 */
package org.obvebex.android.singalongvideos.web.util;

import java.util.ArrayList;
import java.util.Hashtable;

import org.obvebex.android.singalongvideos.model.Video;

public class VideoCache {

	private static Hashtable<String,Video> videoCache = new Hashtable<String, Video>();
	private static ArrayList<String> videosIdCache = new ArrayList<String>();
	
	private static final int MAX_CACHE = 20;
	

	public static Video getFromCache(String id){
		return videoCache.get(id);
	}
	
	public static boolean contains(String id){
		return videoCache.get(id) != null;
	}

	public static void addToCache(Video v) {
		videoCache.put(v.getId(),v);
		videosIdCache.add(v.getId());
		
		//evict the oldest entry
		if (videosIdCache.size()>MAX_CACHE){
			String id = videosIdCache.get(0);			
			videosIdCache.remove(0);
			videoCache.remove(id);
		}
	}
}
