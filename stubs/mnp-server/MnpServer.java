/*
 * Stand-in for the operator's MNP web service that bdpn.BDPNmain asks (the real one cannot be
 * reached from here). A small JDK HttpServer on 127.0.0.1 that does the service's work from its own
 * data file:
 *   GET /whois.html              opens a session: Set-Cookie PHPSESSID=<random>
 *   GET /gateway.php?<10 digits> with a known session: {"msisdn":{"value":"7<n>"},"operator":{"value":"<name>"}}
 *                                for a number in the data file, {"status":"not_found"} otherwise;
 *                                with an unknown or used-up session: {"status":"error","message":"ErrorPrivateKey"}
 * Run: java stubs/mnp-server/MnpServer.java [port, 0 = free] [data file] [answers per session, 0 = no limit]
 * It prints "MNP stand-in on port <port>" and serves until stopped.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MnpServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/mnp-server/ported.tsv");
		int limit = args.length > 2 ? Integer.parseInt(args[2]) : 0;

		Map<String, String> ported = new ConcurrentHashMap<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length == 2) ported.put(f[0].trim(), f[1].trim());
		}
		Map<String, Integer> sessions = new ConcurrentHashMap<>();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/whois.html", ex -> {
			String id = UUID.randomUUID().toString().replace("-", "");
			sessions.put(id, 0);
			ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; Path=/");
			send(ex, 200, "text/html", "<html><body>whois</body></html>");
		});
		server.createContext("/gateway.php", ex -> {
			String number = ex.getRequestURI().getRawQuery();
			if (number == null || !number.matches("9\\d{9}")) {
				send(ex, 400, "text/plain", "bad number");
				return;
			}
			String id = session(ex.getRequestHeaders().getFirst("Cookie"));
			Integer answered = id == null ? null : sessions.get(id);
			if (answered == null || (limit > 0 && answered >= limit)) {
				send(ex, 200, "application/json", "{\"status\":\"error\",\"message\":\"ErrorPrivateKey\"}");
				return;
			}
			sessions.put(id, answered + 1);
			String operator = ported.get(number);
			send(ex, 200, "application/json", operator == null ? "{\"status\":\"not_found\"}"
					: "{\"msisdn\":{\"value\":\"7" + number + "\"},\"operator\":{\"value\":\"" + operator + "\"}}");
		});
		server.start();
		System.out.println("MNP stand-in on port " + server.getAddress().getPort());
	}

	private static String session(String cookies) {
		if (cookies == null) return null;
		for (String c : cookies.split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("PHPSESSID")) return kv[1];
		}
		return null;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
