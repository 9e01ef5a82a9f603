/*
 * Turns YouTube Data API JSON text into Video objects. parseResponse walks search items,
 * parseVideo builds one video from a lookup, and parseResponseDuration fills duration and counts
 * into an existing Video. Newly built videos go into VideoCache, and getVideoFromEntry returns the
 * cached instance for a known id. A later search therefore shares objects that earlier detail
 * calls already filled.
 */
package org.obvebex.android.singalongvideos.web.util;

import java.util.ArrayList;
import java.util.List;

import org.obvebex.android.singalongvideos.model.Video;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSonParser {

	/**
	 * Builds a video from a search result entry, or returns null if the entry is not a video.
	 */
	static private Video getVideoFromEntry(JSONObject o) throws Exception{	
		Video vv = null;
		JSONObject id = (JSONObject) o.get("id"); 
		// Items of any other kind yield null, and parseResponse drops them.
		if (((String) id.get("kind")).equals("youtube#video")){
			String idString = (String) id.get("videoId");
			String url = "https://www.youtube.com/watch?v="+idString;
			Video v = VideoCache.getFromCache(idString);
			// A cached instance is returned as is, and this entry's snippet is not read.
			if (v != null){
				vv = v;
			} else {
				JSONObject entry = o.getJSONObject("snippet");
				String title = entry.get("title").toString();
				String description = entry.get("description").toString();
				//Default
				String previewUrl = entry.getJSONObject("thumbnails").getJSONObject("default").get("url").toString();
				String ownerName = entry.get("channelTitle").toString();


				vv = new Video(idString, title,description, url, ownerName, previewUrl);
				VideoCache.addToCache(vv);
			}
		}
		return vv;
	}
	
	public static List<Video> parseResponse(String json) throws Exception{

		List<Video> lv = new ArrayList<Video>();
		JSONObject jObject  = new JSONObject(json);
		JSONArray jArray = jObject.getJSONArray("items");

		for(int i=0; i!=jArray.length(); ++i){
			JSONObject o = (JSONObject) jArray.get(i);
			Video v = getVideoFromEntry(o);
			if (v != null){
				lv.add(v);
			}
		}		 

		return lv;
	}

	public static Video parseVideo(String videoId, String json) throws Exception{

		JSONObject jObject  = new JSONObject(json);
		JSONArray jArray = jObject.getJSONArray("items");

		Video vNew=null;

		// Only the first item is used; an empty items array gives null.
		for(int i=0; i!=jArray.length(); ++i){
			JSONObject o = (JSONObject) jArray.get(i);

			JSONObject entry = o.getJSONObject("snippet");
			String title = entry.get("title").toString();
			String description = entry.get("description").toString();
			//Default
			String previewUrl = entry.getJSONObject("thumbnails").getJSONObject("default").get("url").toString();
			String ownerName = entry.get("channelTitle").toString();
			String url = "https://www.youtube.com/watch?v="+videoId;
			vNew = new Video(videoId, title,description, url, ownerName, previewUrl);
			VideoCache.addToCache(vNew);

			break;
		}		 

		return vNew;
	}

	public static void parseResponseDuration(Video v, String json) throws Exception {	
		JSONObject jObject  = new JSONObject(json);
		JSONArray jArray = jObject.getJSONArray("items");

		// Only the first item is read. Its duration is an ISO 8601 string.
		JSONObject o = (JSONObject) jArray.get(0);
		//contentDetails
		JSONObject cd = (JSONObject) o.get("contentDetails"); 
		//"PT6M11S"
		String duration = cd.get("duration").toString();

		// A parse error leaves the video's duration unchanged.
		try{
			int durationI = parseISO8601Duration(duration);
			v.setDuration(durationI);
		}catch (Exception e){

		}

		//statistics
		JSONObject st = (JSONObject) o.get("statistics"); 
		try{
			// All three counts are read before any setter runs, so one missing field leaves all
			// three unset.
			String likeCountS = st.get("likeCount").toString();
			String dislikeCountS = st.get("dislikeCount").toString();
			String viewCount = st.get("viewCount").toString();

			//number of likes and dislikes
			v.setLikes(likeCountS);
			v.setDislikes(dislikeCountS);
			v.setViewCount(viewCount);
		}catch (Exception e){

		}
	}

	/**
	 * Converts an ISO 8601 duration (e.g. "PT6M11S") to seconds.
	 */
	public static Integer parseISO8601Duration(String str){
		Integer total = 0;
		for (int i=0;i<str.length();i++){
			//so far always H M S
			if (Character.isDigit(str.charAt(i))){
				String digitS = "";
				//number
				digitS += str.charAt(i);
				i++;
				while (Character.isDigit(str.charAt(i))){
					digitS+=str.charAt(i);
					// Advances i to the unit letter after the number; the for loop's i++ then
					// steps past it.
					i++;
				} 
				Integer digit = Integer.valueOf(digitS);
				if (str.charAt(i) == 'H'){
					total += digit * 3600;
				}else if (str.charAt(i) == 'M'){
					total += digit * 60;
				}else {
					total += digit;
				}
			}
		}
		return total;
	}	
}
