/*
 * Checks plain helpers without Android screens. JSonParser turns search and video-detail JSON into
 * Video objects. YouTubeQueryUrlEncoder builds the request addresses, with and without the
 * youtube.api host override. DateUtils phrases the time since a date, and the test reads that
 * phrase back.
 */
package org.obvebex.android.singalongvideos.web;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.obvebex.android.singalongvideos.model.Video;
import org.obvebex.android.singalongvideos.utils.DateUtils;
import org.obvebex.android.singalongvideos.web.util.JSonParser;

/**
 * The rules that search and the video details rest on: reading the service's answers, the
 * search address, and the time since a date.
 */
public class RulesTest {

	/**
	 * One snippet with a title, description, channel and default thumbnail, shared by every item.
	 */
	private static final String SNIPPET = "\"snippet\":{\"title\":\"T\",\"description\":\"D\",\"channelTitle\":\"C\","
			+ "\"thumbnails\":{\"default\":{\"url\":\"http://thumbs/x.png\"}}}";

	@Test
	public void searchAnswersKeepVideosOnly() throws Exception {
		List<Video> videos = JSonParser.parseResponse("{\"items\":["
				+ "{\"id\":{\"kind\":\"youtube#channel\",\"channelId\":\"ch1\"}," + SNIPPET + "},"
				+ "{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"rule1\"}," + SNIPPET + "}]}");
		// The channel item is dropped, so only the video remains.
		assertEquals(1, videos.size());
		Video v = videos.get(0);
		assertEquals("rule1", v.getId());
		// The watch address is built from the video id.
		assertEquals("https://www.youtube.com/watch?v=rule1", v.getUrl());
		assertEquals("C", v.getAuthor());
		assertEquals("http://thumbs/x.png", v.getPreviewUrl());
	}

	@Test
	public void durationsAndCounts() throws Exception {
		// 6*60+11 = 371; 3600+2*60+5 = 3725; 2*3600 = 7200.
		assertEquals(371, (int) JSonParser.parseISO8601Duration("PT6M11S"));
		assertEquals(3725, (int) JSonParser.parseISO8601Duration("PT1H2M5S"));
		assertEquals(7200, (int) JSonParser.parseISO8601Duration("PT2H"));

		Video all = new Video("rule2", "T", "D", "u", "C", null);
		JSonParser.parseResponseDuration(all, "{\"items\":[{\"contentDetails\":{\"duration\":\"PT45S\"},"
				+ "\"statistics\":{\"viewCount\":\"9\",\"likeCount\":\"3\",\"dislikeCount\":\"1\"}}]}");
		assertEquals(45, all.getDuration());
		assertEquals("3", all.getLikes());
		assertEquals("1", all.getDislikes());
		assertEquals("9", all.getViewCount());

		Video oneMissing = new Video("rule3", "T", "D", "u", "C", null);
		JSonParser.parseResponseDuration(oneMissing, "{\"items\":[{\"contentDetails\":{\"duration\":\"PT1M\"},"
				+ "\"statistics\":{\"viewCount\":\"9\",\"dislikeCount\":\"1\"}}]}");
		assertEquals(60, oneMissing.getDuration());
		assertNull(oneMissing.getLikes());
		assertNull(oneMissing.getDislikes());
		assertNull(oneMissing.getViewCount());
	}

	@Test
	public void searchAddress() {
		String terms = "%22vocal%22%7c%22voice%22%7c%22backing+track%22%7c%22karaoke%22";
		String exclusions = "+-%22w%2F+vocals%22+-%22w%2Fvocals%22+-%22with+vocal%22+-%22with+vocals%22"
				+ "+-%22vocal+track%22+-%22vocals+only%22+-%22vocal+cover%22&maxResults=45&key=YOUR_API_KEY";
		// The artist is quoted, with & encoded as %26 and spaces as +. The leading space belongs
		// to the returned address. A null style adds no style group.
		assertEquals(" https://www.googleapis.com/youtube/v3/search?part=snippet&q=" + terms + "+%22Ada+%26+Co%22"
				+ exclusions, YouTubeQueryUrlEncoder.buildSearchUrl(null, "Ada & Co"));

		System.setProperty("youtube.api", "http://127.0.0.1:8080");
		try {
			// "Rock, Jazz" is split at the comma, each part is quoted, and the parts are joined by
			// %7c; the space after the comma stays in the second term. An empty artist adds no
			// artist group.
			assertEquals(" http://127.0.0.1:8080/youtube/v3/search?part=snippet&q=" + terms
					+ "++%22Rock%22%7c%22+Jazz%22" + exclusions, YouTubeQueryUrlEncoder.buildSearchUrl("Rock, Jazz", ""));
			// The one-argument form asks for one video's snippet; buildSearchUrlContent asks for
			// its statistics and contentDetails.
			assertEquals("http://127.0.0.1:8080/youtube/v3/videos?part=snippet&id=v1&key=YOUR_API_KEY",
					YouTubeQueryUrlEncoder.buildSearchUrl("v1"));
			assertEquals("http://127.0.0.1:8080/youtube/v3/videos?id=v1&part=statistics,contentDetails&key=YOUR_API_KEY",
					YouTubeQueryUrlEncoder.buildSearchUrlContent("v1"));
		} finally {
			// Cleared in finally so that a failed assertion does not leave the override set for
			// later tests.
			System.clearProperty("youtube.api");
		}
	}

	/**
	 * Each date of the last two months, read back: the months and days said, added to it, give today.
	 */
	@Test
	public void monthsAndDaysSinceADate() {
		GregorianCalendar today = new GregorianCalendar();
		Pattern monthsAndDays = Pattern.compile("(?:(\\d+) Months? and )?(\\d+) days?");
		// Sixty-two days back spans at least one month boundary and both a 30- and a 31-day month.
		for (int back = 1; back <= 62; back++) {
			GregorianCalendar since = new GregorianCalendar();
			since.add(Calendar.DAY_OF_MONTH, -back);
			String said = DateUtils.getMonthsAndDaysSince(since.getTime());
			Matcher m = monthsAndDays.matcher(said);
			// A plain phrase such as "1 Month and 3 days", added back to the date, must land on
			// today.
			if (m.matches()) {
				since.add(Calendar.MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
				since.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
				assertTrue(said, DateUtils.isSameDay(since, today));
			} else {
				// Any other phrase must start with Happy or Almost; its date is not checked.
				assertTrue(said, said.startsWith("Happy ") || said.startsWith("Almost "));
			}
		}
	}
}
