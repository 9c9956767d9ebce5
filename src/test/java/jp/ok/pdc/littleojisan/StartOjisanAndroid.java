/*
 * Runs OjisanAndroid through a launcher-style start and prints each stage to standard output,
 * ending with whatever delivery rates have arrived. It makes no assertions and serves as a manual
 * run.
 */
package jp.ok.pdc.littleojisan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.util.advertisment.interstitial.IntersticialTypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * 起動コマンド (README): Android のようにランチャーの Intent で OjisanAndroid を起動し、したことを表示する。
 * 名前が *Test ではないので、通常のテストには入らない。
 */
@RunWith(RobolectricTestRunner.class)
public class StartOjisanAndroid {

	@Test
	public void start() throws Exception {
		// Sends Robolectric's captured Log output to standard output, so app and SDK logs appear
		// alongside the printed stages.
		ShadowLog.stream = System.out;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("launcher intent: " + launch);

		ActivityController<OjisanAndroid> controller = Robolectric.buildActivity(OjisanAndroid.class, launch);
		controller.create();
		System.out.println("OjisanAndroid created; native library " + System.mapLibraryName("game") + " loaded");
		// The steps follow the order of a real launch: start, post-create, resume, then making the
		// window visible.
		controller.start().postCreate(null).resume().visible();
		System.out.println("OjisanAndroid resumed");

		// 配信率のリクエストの結果を待つ
		Thread.sleep(2000);
		// After the fixed sleep, idling runs any result posted to the main looper; null is printed
		// if the request has not finished.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("delivery rates: " + IntersticialTypeManager.getInstance().getIntersticialType());
	}
}
