package magazineserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the magazine's server and account service, which can't be had here: register keeps
 * an account in memory, login checks its password, reset knows its email; GetPrintSubs lists the
 * titles it was started with. Start: java stubs/magazineserver/MagazineServer.java PORT [TITLE ...]
 */
public class MagazineServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
	}

	public static HttpServer start(int port, String... printTitles) throws IOException {
		Map<String, String> passwords = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/GetPrintSubs", exchange -> {
			String title = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replace("titleGuid=", ""), "UTF-8");
			answer(exchange, 200, "{\"value\":{\"HasPrintSubscription\":" + Arrays.asList(printTitles).contains(title) + "}}");
		});
		server.createContext("/account/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String email = field(body, "Email"), password = field(body, "Password");
			String call = exchange.getRequestURI().getPath().substring(9);
			String token = call.equals("reset") ? "" : ",\"Token\":\"" + UUID.randomUUID() + "\"";
			if (call.equals("register") ? passwords.putIfAbsent(email, password) != null : !passwords.containsKey(email))
				answer(exchange, call.equals("register") ? 409 : 404, "{}");
			else if (call.equals("login") && !passwords.get(email).equals(password))
				answer(exchange, 401, "{}");
			else
				answer(exchange, 200, "{\"Email\":\"" + email + "\"" + token + "}");
		});
		server.start();
		return server;
	}

	/** A string field of flat JSON */
	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
