/*
 * Launches OjisanAndroid from the package's launcher intent while a local server answers the
 * delivery-rate path. It then checks that the static context points at the new activity, that the
 * rates reach IntersticialTypeManager, and that native callbacks are recorded where TestSupport
 * can read them.
 */
package jp.ok.pdc.littleojisan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.util.advertisment.interstitial.IntersticialTypeManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OjisanAndroidTest {

	// 起動すると配信率を取得し (hosts の設定でこのマシンの 80 番へ)、ネイティブ側に届く
	@Test
	public void startsFromLauncherAndFetchesDeliveryRates() throws Exception {
		byte[] rates = "{\"SmartC\":10,\"AdLantis\":20,\"DirectTap\":30,\"admob\":40,\"adstir\":50,\"mMedia\":60,\"InMobi\":70,\"iMobile\":80}".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/application/ojisan_android/interstitialAds/ads_ojisan_android_jp.php", exchange -> {
			exchange.sendResponseHeaders(200, rates.length);
			exchange.getResponseBody().write(rates);
			exchange.close();
		});
		server.start();
		try {
			// Cleared first because the manager is process-wide, so the wait below can only end on
			// the map from this launch.
			IntersticialTypeManager.getInstance().setIntersticialType(null);
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// setup runs create through resume, and onCreate starts the rate request that the wait
			// below depends on.
			OjisanAndroid activity = Robolectric.buildActivity(OjisanAndroid.class, launch).setup().get();

			assertEquals(activity, OjisanAndroid.getContext());
			TestSupport.waitFor(() -> IntersticialTypeManager.getInstance().getIntersticialType() != null);
			// 80 comes straight from the "iMobile" entry the server returns.
			assertEquals(Integer.valueOf(80), IntersticialTypeManager.getInstance().getIntersticialType().get("iMobile"));

			// The test expects this callback to be recorded under the "game" log tag, which is
			// what gameCallbacks reads.
			OjisanAndroid.onTWSendComplete();
			assertEquals(Arrays.asList("onTWSendComplete()"), TestSupport.gameCallbacks());
		} finally {
			server.stop(0);
		}
	}
}
