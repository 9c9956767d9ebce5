/*
 * Tests ISDeliveryRateConnection against a local HttpServer. The reply status and body are set
 * through fields before each request, and the handler records the method and body it received. The
 * execute helper installs a main-looper Handler, starts the connection and idles the looper until
 * the result Bundle arrives, so each test reads the outcome the way app code would. Rates parsed
 * from JSON land in IntersticialTypeManager, which the first test inspects directly.
 */
package com.android.util.advertisment.interstitial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import jp.ok.pdc.littleojisan.R;
import jp.ok.pdc.littleojisan.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ISDeliveryRateConnectionTest {

	private HttpServer server;
	private String url;
	// サーバーが返すもの、受けたもの
	private int status = 200;
	private String body = "";
	private String received;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url below is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Records "METHOD body"; a GET with no body is recorded as "GET " with the trailing
			// space.
			received = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// HttpServer treats 0 as a chunked body of unknown length and -1 as no body, so an
			// empty body is sent as -1.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rates";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	// 通信してHandlerに届いた結果を返す
	private Bundle execute(ISDeliveryRateConnection connection) throws InterruptedException {
		// AtomicReference lets the handler's anonymous class store the result that the waiting
		// lambda below reads.
		AtomicReference<Bundle> result = new AtomicReference<Bundle>();
		connection.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result.set(msg.getData());
			}
		});
		connection.execute();
		// waitFor idles the main looper, which is where handleMessage runs; without idling, the
		// message would never be delivered.
		TestSupport.waitFor(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void getJsonKeepsRatesOrNullWhenKeyMissing() throws Exception {
		body = "{\"SmartC\":1,\"AdLantis\":2,\"DirectTap\":3,\"admob\":4,\"adstir\":5,\"mMedia\":6,\"InMobi\":7}";
		Bundle result = execute(new ISDeliveryRateConnection(url, ISDeliveryRateConnection.REQ_TYPE_HTTP_GET, ISDeliveryRateConnection.RES_TYPE_JSON));
		assertTrue(result.getBoolean("http_success"));
		assertEquals("GET ", received);
		// Seven keys were sent, but eight entries are expected: "iMobile" is absent from the body
		// and filled in as 0.
		assertEquals(8, IntersticialTypeManager.getInstance().getIntersticialType().size());
		assertEquals(Integer.valueOf(1), IntersticialTypeManager.getInstance().getIntersticialType().get("SmartC"));
		assertEquals(Integer.valueOf(0), IntersticialTypeManager.getInstance().getIntersticialType().get("iMobile"));

		body = "{\"AdLantis\":2,\"DirectTap\":3,\"admob\":4,\"adstir\":5,\"mMedia\":6,\"InMobi\":7}";
		execute(new ISDeliveryRateConnection(url, ISDeliveryRateConnection.REQ_TYPE_HTTP_GET, ISDeliveryRateConnection.RES_TYPE_JSON));
		// Leaving out "SmartC" does not give a partial map; the stored rates become null.
		assertNull(IntersticialTypeManager.getInstance().getIntersticialType());
	}

	@Test
	public void httpErrorsReachHandlerWithStringIds() throws Exception {
		int[][] cases = {{404, R.string.ERR_HTTP_STAT_404}, {500, R.string.ERR_HTTP_STAT_500}};
		for (int[] c : cases) {
			// The handler reads status at request time, so setting it here changes the next
			// response; the empty body goes out with no content.
			status = c[0];
			Bundle result = execute(new ISDeliveryRateConnection(url, ISDeliveryRateConnection.REQ_TYPE_HTTP_GET, ISDeliveryRateConnection.RES_TYPE_JSON));
			assertFalse(result.getBoolean("http_success"));
			assertEquals(c[1], result.getInt("http_response"));
		}
	}

	@Test
	public void postSendsFormParamsAndBasicAuthNeedsNameAndPassword() throws Exception {
		ISDeliveryRateConnection connection = new ISDeliveryRateConnection(url, ISDeliveryRateConnection.REQ_TYPE_HTTP_POST, ISDeliveryRateConnection.RES_TYPE_TEXT);
		connection.addPostParam("name", "おじさん");
		connection.addPostParam("score", "10");
		assertTrue(execute(connection).getBoolean("http_success"));
		// Params are joined with & in insertion order and URL-encoded as UTF-8, so the Japanese
		// name is sent as percent escapes.
		assertEquals("POST name=%E3%81%8A%E3%81%98%E3%81%95%E3%82%93&score=10", received);

		// 名前もパスワードもなければ送らない
		connection = new ISDeliveryRateConnection(url, ISDeliveryRateConnection.REQ_TYPE_HTTP_GET, ISDeliveryRateConnection.RES_TYPE_TEXT);
		connection.setAvailableBASICAuth(true);
		// The failure comes back under the same Bundle key as HTTP errors, carrying
		// ERR_HTTP_BASICAUTH_INFO.
		assertEquals(R.string.ERR_HTTP_BASICAUTH_INFO, execute(connection).getInt("http_response"));
	}

	@Test
	public void largeFileIsWrittenToPath() throws Exception {
		body = "PK zip body";
		File file = File.createTempFile("download", ".zip");
		ISDeliveryRateConnection connection = new ISDeliveryRateConnection(url, ISDeliveryRateConnection.REQ_TYPE_HTTP_GET, ISDeliveryRateConnection.RES_TYPE_ZIP_LARGE, file.getPath());
		assertTrue(execute(connection).getBoolean("http_success"));
		// RES_TYPE_ZIP_LARGE writes the response body to the given path, and
		// getResult(KEY_PATH_ZIP) returns that path rather than the content.
		assertEquals(file.getPath(), connection.getResult(ISDeliveryRateConnection.KEY_PATH_ZIP));
		assertArrayEquals(body.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
	}
}
