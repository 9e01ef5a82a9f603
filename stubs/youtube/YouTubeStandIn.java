/*
 * Stand-in for the YouTube Data API v3, which can't be had on these machines; not the service's
 * code. A small server on the JDK's own HTTP server that answers the requests the app makes, in
 * the JSON shape that web/util/JSonParser reads, computed from a catalogue file and the request:
 *   /youtube/v3/search?part=snippet&q=...&maxResults=N    the entries whose title or description
 *                                                          match q, in catalogue order, at most N
 *   /youtube/v3/videos?part=snippet&id=ID                  that video's snippet
 *   /youtube/v3/videos?id=ID&part=statistics,contentDetails  its duration and counts
 *   /thumbnails/ID.png                                     a plain image of one solid colour
 * The catalogue has one tab-separated entry a line (lines starting with # are skipped):
 *   kind (video or channel), id, title, description, channel title, seconds, views, likes, dislikes
 * where an empty count is left out of the answer.
 *
 * Start: java stubs/youtube/YouTubeStandIn.java stubs/youtube/catalogue.tsv PORT
 * It prints the address to give the app in the system property youtube.api.
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class YouTubeStandIn {

	/**
	 * Catalogue columns; the three counts follow VIEWS in the order views, likes, dislikes.
	 */
	private static final int KIND = 0, ID = 1, TITLE = 2, DESCRIPTION = 3, CHANNEL = 4, SECONDS = 5, VIEWS = 6;

	private final List<String[]> catalogue = new ArrayList<String[]>();
	private final HttpServer server;

	/**
	 * Starts serving the catalogue on the loopback address; port 0 takes a free one.
	 */
	public YouTubeStandIn(Path catalogueFile, int port) throws IOException {
		for (String line : Files.readAllLines(catalogueFile, StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				catalogue.add(line.split("\t", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/youtube/v3/search", e -> answer(e, search(query(e), host(e))));
		server.createContext("/youtube/v3/videos", e -> answer(e, videos(query(e), host(e))));
		server.createContext("/thumbnails/", this::thumbnail);
		server.start();
	}

	/**
	 * The address to put in youtube.api.
	 */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		YouTubeStandIn standIn = new YouTubeStandIn(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println(standIn.address());
	}

	private String search(Map<String, String> query, String host) {
		List<List<String>> wanted = new ArrayList<List<String>>();
		List<List<String>> excluded = new ArrayList<List<String>>();
		parseTerms(query.getOrDefault("q", ""), wanted, excluded);
		int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
		StringBuilder items = new StringBuilder();
		int count = 0;
		for (String[] entry : catalogue) {
			String text = (entry[TITLE] + " " + entry[DESCRIPTION]).toLowerCase();
			if (count == max || !allFound(wanted, text) || anyFound(excluded, text)) {
				continue;
			}
			boolean video = entry[KIND].equals("video");
			items.append(count++ == 0 ? "" : ",").append("{\"id\":{\"kind\":")
					.append(json(video ? "youtube#video" : "youtube#channel"))
					.append(video ? ",\"videoId\":" : ",\"channelId\":").append(json(entry[ID]))
					.append("},\"snippet\":").append(snippet(entry, host)).append("}");
		}
		return "{\"items\":[" + items + "]}";
	}

	/**
	 * Reads q as the app writes it: groups apart by spaces must all be found, phrases in one group
	 * joined by '|' are alternatives, and a group after '-' must not be found.
	 */
	private static void parseTerms(String q, List<List<String>> wanted, List<List<String>> excluded) {
		int i = 0;
		while (i < q.length()) {
			if (q.charAt(i) == ' ') {
				i++;
				continue;
			}
			boolean exclude = q.charAt(i) == '-';
			if (exclude) {
				i++;
			}
			List<String> group = new ArrayList<String>();
			while (i < q.length() && q.charAt(i) != ' ') {
				int end;
				if (q.charAt(i) == '"') {
					end = q.indexOf('"', i + 1);
					end = end < 0 ? q.length() : end;
					group.add(q.substring(i + 1, end).toLowerCase());
					end++;
				} else {
					end = i;
					while (end < q.length() && " |\"".indexOf(q.charAt(end)) < 0) {
						end++;
					}
					group.add(q.substring(i, end).toLowerCase());
				}
				i = end < q.length() && q.charAt(end) == '|' ? end + 1 : end;
			}
			group.removeIf(String::isEmpty);
			if (!group.isEmpty()) {
				(exclude ? excluded : wanted).add(group);
			}
		}
	}

	private static boolean allFound(List<List<String>> groups, String text) {
		for (List<String> group : groups) {
			if (!found(group, text)) {
				return false;
			}
		}
		return true;
	}

	private static boolean anyFound(List<List<String>> groups, String text) {
		for (List<String> group : groups) {
			if (found(group, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether any of the group's alternative phrases is in the text.
	 */
	private static boolean found(List<String> group, String text) {
		for (String phrase : group) {
			if (text.contains(phrase)) {
				return true;
			}
		}
		return false;
	}

	private String videos(Map<String, String> query, String host) {
		String[] entry = null;
		for (String[] e : catalogue) {
			if (e[KIND].equals("video") && e[ID].equals(query.get("id"))) {
				entry = e;
			}
		}
		if (entry == null) {
			return "{\"items\":[]}";
		}
		String part = query.getOrDefault("part", "");
		StringBuilder item = new StringBuilder("{\"id\":").append(json(entry[ID]));
		if (part.contains("snippet")) {
			item.append(",\"snippet\":").append(snippet(entry, host));
		}
		if (part.contains("contentDetails")) {
			int s = Integer.parseInt(entry[SECONDS]);
			String duration = (s >= 3600 ? s / 3600 + "H" : "") + (s % 3600 >= 60 ? s % 3600 / 60 + "M" : "");
			item.append(",\"contentDetails\":{\"duration\":").append(json("PT" + duration + s % 60 + "S")).append("}");
		}
		if (part.contains("statistics")) {
			StringBuilder counts = new StringBuilder();
			String[] names = { "viewCount", "likeCount", "dislikeCount" };
			for (int i = 0; i != names.length; i++) {
				if (!entry[VIEWS + i].isEmpty()) {
					counts.append(counts.length() == 0 ? "" : ",").append(json(names[i])).append(":")
							.append(json(entry[VIEWS + i]));
				}
			}
			item.append(",\"statistics\":{").append(counts).append("}");
		}
		return "{\"items\":[" + item + "}]}";
	}

	private static String snippet(String[] entry, String host) {
		return "{\"title\":" + json(entry[TITLE]) + ",\"description\":" + json(entry[DESCRIPTION])
				+ ",\"channelTitle\":" + json(entry[CHANNEL]) + ",\"thumbnails\":{\"default\":{\"url\":"
				+ json("http://" + host + "/thumbnails/" + entry[ID] + ".png") + "}}}";
	}

	/**
	 * A 120x90 image of one colour, taken from the id, so that each video's preview differs.
	 */
	private void thumbnail(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/thumbnails/".length());
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x != image.getWidth(); x++) {
			for (int y = 0; y != image.getHeight(); y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, "image/png", png.toByteArray());
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return host != null ? host : address().substring("http://".length());
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		send(exchange, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
