/*
 * Fetches video data and thumbnails over HTTP. Search and lookup calls build URLs with
 * YouTubeQueryUrlEncoder, read the full body through getData, and pass the text to JSonParser.
 * JSonParser builds Video objects and fills in duration and statistics. Every request goes through
 * getConnection, which uses the fixed HTTP proxy only while the static useProxy flag is true.
 */
package org.obvebex.android.singalongvideos.web;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.obvebex.android.singalongvideos.model.Video;
import org.obvebex.android.singalongvideos.web.util.JSonParser;

public class YouTubeApi {

	private static final String PROXY_IP = "10.0.2.2";
	private static final int PROXY_PORT = 5865;
	
	private static boolean useProxy = false;

	private static URLConnection getConnection(String url) throws Exception {
		Proxy proxy = null;

		if (useProxy) {
			InetSocketAddress proxyAddr = new InetSocketAddress(PROXY_IP, PROXY_PORT);
			proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
		}
		URL address = new URL(url);
		
		URLConnection uc = null;
		if (useProxy) {
			uc = address.openConnection(proxy);
		} else {
			uc = address.openConnection();
		}
		return uc;
	}

	public List<Video> searchVideo(String styles, String artist)
			throws Exception {

		// get search video list
		String searchUrl = YouTubeQueryUrlEncoder.buildSearchUrl(styles, artist);

		String response = getData(searchUrl);
		List<Video> videos = JSonParser.parseResponse(response);

		// Each search result costs a second request for duration and statistics, so n results mean
		// n+1 requests. Any failure propagates, and the whole list is lost.
		for (Video v : videos) {
			// get video detail
			response = getData(YouTubeQueryUrlEncoder.buildSearchUrlContent(v
					.getId()));
			JSonParser.parseResponseDuration(v, response);
		}

		return videos;
	}

	public Video fetchVideo(String videoId) throws Exception {
		// get video info
		String searchUrl = YouTubeQueryUrlEncoder.buildSearchUrl(videoId);
		Video v = JSonParser.parseVideo(videoId, getData(searchUrl));

		// get video detail
		String response = getData(YouTubeQueryUrlEncoder.buildSearchUrlContent(v.getId()));
		JSonParser.parseResponseDuration(v, response);
		return v;
	}
	
	public List<Video> fetchVideos(List<String> ids) throws Exception {
		List<Video> videos = new ArrayList<Video>();
		
		// A failed id is logged and skipped. The result may therefore be shorter than ids, but it
		// keeps the order of the videos that succeeded.
		for (String id : ids){
			try{
				videos.add(fetchVideo(id));
			}catch (Exception e){
				Log.i("Web","Cannot fetch video",e);
				//cannot get  the video
			}
		}
		
		return videos;
	}

	private static String getData(String url) throws Exception {
		URLConnection uc = getConnection(url);

		StringBuilder sb = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				uc.getInputStream()));
		String line;
		try {
			// readLine strips line breaks, so the body is joined without newlines. This is
			// harmless for JSON.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			rd.close();
		}
		return sb.toString();
	}
	
	public Drawable fetchImage(String imageUrl) throws Exception {
		Drawable d;
		
		// A null URL yields a null Drawable without any request.
		if (imageUrl == null){
			//TODO: preferable to return a placeholder
			d = null;
		} else {
			URLConnection uc = getConnection(imageUrl);
			
			InputStream in = uc.getInputStream();

			d = Drawable.createFromStream(in, "src");
			in.close();
		}
	    return d;
	}


}
