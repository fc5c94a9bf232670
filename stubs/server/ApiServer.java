/*
 * Replacement for the app's two API servers, passcode.demo.example and app.sample.example, which
 * can't be had here. The app's URLs stay as written: the JVM's proxy settings (http.proxyHost,
 * http.proxyPort) point them at this one server, which routes by path.
 *   GET /api/getversion   the latest version number, a bare integer
 *   GET /api/gettime      this server's clock, plus an offset in seconds, as "yyyy/MM/dd HH:mm:ss";
 *                         with ?info= it also prints the device info that it received
 * Run: java server.ApiServer PORT VERSION [OFFSET_SECONDS]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("API server on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port, int version, int offsetSeconds) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/getversion", exchange -> answer(exchange, String.valueOf(version)));
		server.createContext("/api/gettime", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null && query.startsWith("info=")) {
				System.out.println("info: " + URLDecoder.decode(query.substring(5), "utf-8"));
			}
			Date now = new Date(System.currentTimeMillis() + offsetSeconds * 1000L);
			answer(exchange, "\"" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now) + "\"");
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
