// Stand-in for the game's server, which cannot be had here: takes the app's event reports and
// final scores, keeps the scores in memory and answers the Global high scores. Listens on
// 127.0.0.1 only; the app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=PORT), so the URLs stay as the app writes them.
// Run: java stubs/server/GameServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	/** Scores by "city/difficulty", each an entry of name and score. */
	static final Map<String, List<Map.Entry<String, Integer>>> scores = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", GameServer::handle);
		server.start();
		System.out.println("listening on 127.0.0.1:" + args[0]);
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		String key = q.get("city") + "/" + q.get("difficulty");
		StringBuilder body = new StringBuilder();
		int status = 200;
		switch (exchange.getRequestURI().getPath()) {
		case "/ReportEvent2":
			System.out.println("event " + q.get("msg"));
			break;
		case "/RunwayAndroid/ReportScore":
			scores.computeIfAbsent(key, k -> new ArrayList<>()).add(Map.entry(q.get("name"), Integer.parseInt(q.get("score"))));
			System.out.println("score " + key + " " + q.get("name") + " " + q.get("score"));
			break;
		case "/RunwayAndroid/Scores":
			List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.getOrDefault(key, List.of()));
			list.sort((a, b) -> b.getValue() - a.getValue());
			for (Map.Entry<String, Integer> e : list)
				body.append("<n>").append(e.getKey()).append("\n<s>").append(e.getValue()).append('\n');
			break;
		default:
			status = 404;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
