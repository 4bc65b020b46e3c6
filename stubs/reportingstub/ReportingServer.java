/*
 * Stand-in for the reporting server, which can't be had here. It serves the four endpoints that
 * aivlogin calls, on loopback, for one user: it checks the token pair it issued last, tests a
 * datasource by really opening it over JDBC, and keeps saved datasources in memory. Like a web
 * server, it compresses a reply with gzip when the request accepts that.
 */
package reportingstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReportingServer {

	private final HttpServer server;
	private final String user;
	private final String pass;
	private final List<JSONObject> saved = new CopyOnWriteArrayList<JSONObject>();
	private String token;
	private String xsrf;

	public ReportingServer(int port, String user, String pass) throws IOException {
		this.user = user;
		this.pass = pass;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Usage: ReportingServer PORT USER PASS */
	public static void main(String[] args) throws IOException {
		new ReportingServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Reporting server stand-in listening on port " + args[0]);
	}

	/** The datasources saved so far, as they were sent; the ID of each is its index plus one. */
	public List<JSONObject> saved() {
		return saved;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (path.equals("/authenticate")) {
			JSONObject login = new JSONObject(body);
			if (!user.equals(login.optString("userName")) || !pass.equals(login.optString("password"))) {
				reply(exchange, 401, "Invalid user name or password");
				return;
			}
			token = UUID.randomUUID().toString();
			xsrf = UUID.randomUUID().toString();
			exchange.getResponseHeaders().add("auth-token", xsrf);
			reply(exchange, 200, new JSONArray().put(new JSONObject().put("token", token)).toString());
			return;
		}
		if (token == null || !token.equals(exchange.getRequestHeaders().getFirst("token"))
				|| !xsrf.equals(exchange.getRequestHeaders().getFirst("X-XSRFTOKEN"))) {
			reply(exchange, 403, "Invalid token");
			return;
		}
		String answer;
		if (path.equals("/v5/data/datasources/name_avail")) {
			String name = new JSONObject(body).optString("name");
			answer = saved.stream().anyMatch(d -> name.equals(d.optString("name"))) ? "0" : "1";
		} else if (path.equals("/v5/data/datasources/test/connection")) {
			answer = testConnection(new JSONObject(body));
		} else if (path.equals("/v5/data/datasources/save")) {
			saved.add(new JSONObject(body));
			answer = String.valueOf(saved.size());
		} else {
			reply(exchange, 404, "Not found");
			return;
		}
		token = UUID.randomUUID().toString();
		xsrf = UUID.randomUUID().toString();
		exchange.getResponseHeaders().add("token", token);
		exchange.getResponseHeaders().add("x-xsrftoken", xsrf);
		reply(exchange, 200, answer);
	}

	private static String testConnection(JSONObject datasource) {
		try {
			Class.forName(datasource.optString("driver_class_name"));
			try (Connection connection = DriverManager.getConnection(datasource.optString("url"),
					datasource.optString("username"), datasource.optString("password"))) {
				return "Connection Successfully";
			}
		} catch (Exception e) {
			return "Connection failed: " + e;
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(bytes);
			}
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
