package org.obvebex.android.singalongvideos.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YouTubeQueryUrlEncoder {

	private static final String[] QUERY_TERMS ={"vocal", "voice", "backing track", "karaoke"};
	private static final String[] EXCLUSION_TERMS = {"w/ vocals", "w/vocals", "with vocal", "with vocals", "vocal track", "vocals only", "vocal cover"};
	/**
	 * Already encoded '"' and '|', appended as is and never passed through URLEncoder.
	 */
	private static final String QUOTES = "%22";
	private static final String OR = "%7c";

	/**
	 * The service's base address: the system property youtube.api when set, so the app can be
	 * pointed at another server, else Google's.
	 */
	private static String api() {
		return System.getProperty("youtube.api", "https://www.googleapis.com");
	}
	
	private static String encodeExactTextArgument(String s){
		// Null or empty gives "", not an empty quoted phrase.
		if (s == null || s.length()==0)
			return "";
		StringBuffer sb = new StringBuffer(QUOTES);
		try {
			// encode the whole term so characters like '&' cannot alter the query
			sb.append(URLEncoder.encode(s, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(s.replaceAll(" ","+"));
		}
		sb.append(QUOTES);
		return sb.toString();
	}
	
	/**
	 * @param style the style or stylesComma (if multiple) separated
	 * @param artist the song
	 */
	public static String buildSearchUrl(String style, String artist){		
		String s = " " + api() + "/youtube/v3/search?part=snippet&q=";

		for (String qt:QUERY_TERMS){
			s+=encodeExactTextArgument(qt)+OR;
		}
		
		// Drops the OR left after the last term, e.g. ..."karaoke"%7c becomes ..."karaoke".
		s = s.substring(0, s.length() - OR.length());
		
		// '+' is an encoded space that joins the term groups with AND.
		s+="+";
		if (artist != null){
			s+=encodeExactTextArgument(artist);
		}
		// add styles
		if (style != null && style.length()>0){
			s +="+";
			// Styles are split on bare commas. Spaces around a comma stay inside the quoted
			// phrase.
			String[] styles = style.split(",");
			for (String st:styles){
				s+= encodeExactTextArgument(st)+OR;
			}
			s = s.substring(0, s.length() - OR.length());
		}
		
		//add exclusions
		if (EXCLUSION_TERMS.length > 0) {
			for (String exc : EXCLUSION_TERMS){
				// A '-' before a quoted phrase excludes matches from the results.
				s+="+-"+ encodeExactTextArgument(exc);
			}
		}
		s+="&maxResults=45&key=YOUR_API_KEY";
		return s;
	}
	
	public static String buildSearchUrl(String videoId){
		return api() + "/youtube/v3/videos?part=snippet&id="+videoId+"&key=YOUR_API_KEY";
	}

	public static String buildSearchUrlContent(String videoId) {
		return api() + "/youtube/v3/videos?id=" + videoId
				+ "&part=statistics,contentDetails&key=YOUR_API_KEY";
	}
}
