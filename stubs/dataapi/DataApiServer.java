// Replacement for the one YouTube Data API v3 call this app makes, GET playlistItems?part=snippet
// (with maxResults, playlistId, key and pageToken), on the JDK's HTTP server, for machines that
// can't reach the real service. It serves the playlists of a data file, a line a video: playlist
// id, video id and title, separated by tabs. It does not check the key.
// Run: java -cp target/classes dataapi.DataApiServer PORT [FILE], FILE by default the
// playlists.txt beside this file.
package dataapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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

public class DataApiServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/dataapi/playlists.txt"));
		System.out.println("Data API replacement on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
	}
	
	/** Starts serving on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, Path data) throws IOException {
		final Map<String, List<String[]>> playlists = new HashMap<String, List<String[]>>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", 3);
			if (fields.length == 3) {
				playlists.computeIfAbsent(fields[0], k -> new ArrayList<String[]>()).add(fields);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/playlistItems", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				List<String[]> videos = playlists.get(query.get("playlistId"));
				int status = 200;
				String body;
				if (videos == null) {
					status = 404;
					body = "{\"error\":{\"code\":404,\"message\":\"The playlist identified with the request's playlistId parameter cannot be found.\"}}";
				} else {
					int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
					int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
					int to = Math.min(from + max, videos.size());
					StringBuilder items = new StringBuilder();
					for (int i = from; i < to; i++) {
						items.append(i > from ? "," : "").append("{\"snippet\":{\"title\":").append(quote(videos.get(i)[2]))
							.append(",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":").append(quote(videos.get(i)[1])).append("}}}");
					}
					body = "{\"items\":[" + items + "]," + (to < videos.size() ? "\"nextPageToken\":\"" + to + "\"," : "")
						+ "\"pageInfo\":{\"totalResults\":" + videos.size() + ",\"resultsPerPage\":" + max + "}}";
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		return server;
	}
	
	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
