// Stand-in for the game's update endpoint, a game server that is not rebuilt here.
// Run: java stubs/updateserver/UpdateServer.java PORT LATEST_VERSION PRODUCT_ID
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers every query with {"available":version<LATEST,"market":query's market,"product":PRODUCT_ID}.
 */
public class UpdateServer {

	public static HttpServer start(int port, final int latestVersion, final String productId) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Through a proxy the URI holds the whole URL; the raw query is the same either way.
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				int version = Integer.parseInt(query.get("version"));
				String json = "{\"available\":" + (version < latestVersion)
						+ ",\"market\":\"" + query.get("market")
						+ "\",\"product\":\"" + productId + "\"}";
				byte[] body = json.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(port, Integer.parseInt(args[1]), args[2]);
		System.out.println("UpdateServer listening on 127.0.0.1:" + port);
	}

}
