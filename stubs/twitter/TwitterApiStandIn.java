package twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Twitter API の代役: ループバックで待つ小さな HTTP サーバー。twitter4j は pom.xml の
 * twitter4j.* の設定でここを向く。
 * リクエストトークンを出し、認可ページに PIN を見せ、リクエストトークンと正しい PIN を
 * アクセストークンに換える (違う PIN は 401)。verify_credentials には起動時のユーザー名を返し、
 * update_with_media の投稿 (140 文字まで) を受けて、その本文を返す。
 */
public class TwitterApiStandIn {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final int MAX_TEXT = 140;

	// 受けた投稿
	public static class Post {
		public final String text;
		public final int mediaBytes;

		Post(String text, int mediaBytes) {
			this.text = text;
			this.mediaBytes = mediaBytes;
		}
	}

	public final List<Post> posts = new CopyOnWriteArrayList<Post>();

	private final String userName;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	// リクエストトークンと、その PIN
	private final Map<String, String> pins = new ConcurrentHashMap<String, String>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

	public TwitterApiStandIn(int port, String userName) throws IOException {
		this.userName = userName;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/request_token", exchange -> {
			// Issues a token without checking the consumer key or signature, which Twitter checks
			// before it answers.
			String token = newToken();
			pins.put(token, String.valueOf(1000000 + random.nextInt(9000000)));
			reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
		});
		server.createContext("/oauth/authorize", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String pin = query == null ? null : pins.get(query.replaceFirst(".*oauth_token=([^&]*).*", "$1"));
			if (pin == null) {
				reply(exchange, 404, "unknown request token");
			} else {
				reply(exchange, 200, "<html><body>PIN: <code>" + pin + "</code></body></html>");
			}
		});
		server.createContext("/oauth/access_token", exchange -> {
			// oauth_verifier (PIN) はヘッダーか本文で来る
			Map<String, String> oauth = oauthParams(exchange);
			for (String param : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] pair = param.split("=", 2);
				if (pair.length == 2) {
					oauth.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
				}
			}
			String pin = pins.get(String.valueOf(oauth.get("oauth_token")));
			if (pin == null || !pin.equals(oauth.get("oauth_verifier"))) {
				reply(exchange, 401, "invalid PIN");
				return;
			}
			pins.remove(oauth.get("oauth_token"));
			String token = newToken();
			accessTokens.add(token);
			reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&user_id=1&screen_name=" + userName);
		});
		server.createContext("/1.1/account/verify_credentials.json", exchange -> {
			if (authorized(exchange)) {
				reply(exchange, 200, user());
			}
		});
		server.createContext("/1.1/statuses/update_with_media.json", exchange -> {
			if (!authorized(exchange)) {
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String status = part(body, "status");
			String media = part(body, "media[]");
			if (status == null || media == null) {
				reply(exchange, 400, "{\"errors\":[{\"code\":44,\"message\":\"status and media[] are required\"}]}");
				return;
			}
			String text = new String(status.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			if (text.codePointCount(0, text.length()) > MAX_TEXT) {
				reply(exchange, 403, "{\"errors\":[{\"code\":186,\"message\":\"Status is over 140 characters.\"}]}");
				return;
			}
			posts.add(new Post(text, media.length()));
			// The id is the post's place in posts, counting from 1, and the reply has only id,
			// text and user, far fewer fields than Twitter returns.
			reply(exchange, 200, "{\"id\":" + posts.size() + ",\"text\":" + JSONObject.quote(text) + ",\"user\":" + user() + "}");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private String user() {
		// Always gives id 1, the same value for name and screen_name, and none of the other fields
		// of Twitter's user object.
		return "{\"id\":1,\"name\":" + JSONObject.quote(userName) + ",\"screen_name\":" + JSONObject.quote(userName) + "}";
	}

	private String newToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	// Authorization: OAuth ... の値
	private static Map<String, String> oauthParams(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	// 出したアクセストークンでなければ 401 を返す
	private boolean authorized(HttpExchange exchange) throws IOException {
		// Only the access token is matched; the OAuth signature, nonce and timestamp are never
		// verified, unlike Twitter.
		if (accessTokens.contains(oauthParams(exchange).get("oauth_token"))) {
			return true;
		}
		reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		return false;
	}

	// multipart/form-data の一つの値 (ISO-8859-1 のまま)
	private static String part(String body, String name) {
		int start = body.indexOf("name=\"" + name + "\"");
		if (start < 0) {
			return null;
		}
		start = body.indexOf("\r\n\r\n", start) + 4;
		return body.substring(start, body.indexOf("\r\n--", start));
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
