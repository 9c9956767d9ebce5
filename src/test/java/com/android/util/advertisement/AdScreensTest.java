/*
 * Robolectric tests for the ad screens reached from the game: the offer wall, the ad list, the
 * SmartC web screen and ResizeUtils sizing. Each test starts from a running OjisanAndroid, because
 * the wall is opened through a static entry point that starts activities from it. openWall then
 * builds the started WallAdViewActivity by hand. Link handling is driven through the WebView
 * client. With checkActivities(true) an unresolvable link must not crash, and repeated taps on one
 * link must start only one activity. SDK calls are observed through their log tags via
 * TestSupport.logs.
 */
package com.android.util.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.util.advertisment.interstitial.ResizeUtils;
import com.android.util.advertisment.interstitial.SmartCActivity;

import java.util.ArrayList;

import jp.ok.pdc.littleojisan.OjisanAndroid;
import jp.ok.pdc.littleojisan.R;
import jp.ok.pdc.littleojisan.TestSupport;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.data.AdcAdData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

	/**
	 * The wall's page when online; button 1 must reload exactly this address.
	 */
	private static final String WALL_URL = "http://wallad.example/advertisement/pro/smart-C/ojisan_android/";

	private OjisanAndroid ojisan;

	@Before
	public void startGame() {
		ojisan = Robolectric.setupActivity(OjisanAndroid.class);
	}

	// ゲームからウォール広告を開く
	private WallAdViewActivity openWall() {
		WallAdViewController.showOfferWallAd_jni();
		Intent intent = shadowOf(ojisan).getNextStartedActivity();
		assertEquals(WallAdViewActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records a started intent without creating the activity, so the wall is built
		// and set up here from that same intent.
		return Robolectric.buildActivity(WallAdViewActivity.class, intent).setup().get();
	}

	private static ShadowWebView webView(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	@Test
	public void wallLoadsSmartCOnlyWhenOnline() {
		assertEquals(WALL_URL, webView(openWall(), R.id.webview1).getLastLoadedUrl());

		// Removing the active network means a wall opened now must load nothing, so its last
		// loaded URL stays null.
		shadowOf((ConnectivityManager) ojisan.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(webView(openWall(), R.id.webview1).getLastLoadedUrl());
	}

	@Test
	public void wallLinkOpensOutsideOnceAndButtonOneReloads() {
		WallAdViewActivity wall = openWall();
		ShadowWebView webView = webView(wall, R.id.webview1);
		WebView view = (WebView) wall.findViewById(R.id.webview1);

		// Loads a different page first, so the next assertion can only pass if button 1 really
		// reloaded WALL_URL.
		view.loadUrl("about:blank");
		wall.findViewById(R.id.imageButton1).performClick();
		assertEquals(WALL_URL, webView.getLastLoadedUrl());

		// 開けるアプリのないリンクで落ちず、次のリンクは開ける
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=offer"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://offer.example/1"));
		// The same link is sent twice. Both calls must return true, but only the first may start
		// an activity, which the null check below confirms.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://offer.example/1"));
		Intent opened = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://offer.example/1", opened.getDataString());
		assertNull(shadowOf(wall).getNextStartedActivity());
	}

	@Test
	public void adButtonsReachTheirSdksAndCloseTheWall() {
		WallAdViewActivity wall = openWall();
		// Buttons 2 and 4 are checked through what their SDKs log under these tags, and button 3
		// through the started list screen. Each case opens a fresh wall because every button
		// finishes the one it is on.
		wall.findViewById(R.id.imageButton2).performClick();
		assertTrue(TestSupport.logs("AppCCloud").contains("callWebActivity"));
		assertTrue(wall.isFinishing());

		wall = openWall();
		wall.findViewById(R.id.imageButton3).performClick();
		assertEquals(WallAdAdcropsCustomizeViewListActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wall.isFinishing());

		wall = openWall();
		wall.findViewById(R.id.imageButton4).performClick();
		assertTrue(TestSupport.logs("GameFeatAppController").contains("show"));
		assertTrue(wall.isFinishing());
	}

	@Test
	public void backButtonClosesTheWall() {
		WallAdViewActivity wall = openWall();
		ArrayList<View> back = new ArrayList<View>();
		// The back control is found by its visible text "back", and the first match is clicked.
		wall.getWindow().getDecorView().findViewsWithText(back, "back", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(wall.isFinishing());
		back.get(0).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void adcropsListOpensTheTappedOffer() {
		// The activity reads this shared SDK list in onCreate, so it is cleared and filled first.
		// Rows follow insertion order, which puts "Offer B" at position 1.
		AdcController.getAdDataList().clear();
		AdcController.getAdDataList().add(new AdcAdData("Offer A", "http://offer.example/a"));
		AdcController.getAdDataList().add(new AdcAdData("Offer B", "http://offer.example/b"));
		AdcController.getAdDataList().add(new AdcAdData("Offer C", "market://details?id=offer"));
		WallAdAdcropsCustomizeViewListActivity list = Robolectric.setupActivity(WallAdAdcropsCustomizeViewListActivity.class);
		ListView listView = list.getListView();
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("Offer B", listView.getAdapter().getItem(1));

		// 開けるアプリのない広告で落ちない
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Row 2 holds the market link that nothing can open here; the click must be absorbed by
		// the catch in onListItemClick.
		shadowOf(listView).performItemClick(2);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		shadowOf(listView).performItemClick(1);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Row 1 maps back to the second ad's URL through the list the activity kept.
		assertEquals("http://offer.example/b", opened.getDataString());
	}

	@Test
	public void smartCLoadsOpensLinkOnceAndBackFinishes() {
		SmartCActivity smartC = Robolectric.setupActivity(SmartCActivity.class);
		ShadowWebView webView = webView(smartC, R.id.smartView);
		assertEquals("http://ads.example/advertisement/pro/smart-C/ojisan_android/", webView.getLastLoadedUrl());

		WebView view = (WebView) smartC.findViewById(R.id.smartView);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		webView.getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=offer");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// Same link rules as the wall: the market link above must not crash, and this repeated
		// link starts one activity only.
		webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://offer.example/s");
		webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://offer.example/s");
		assertEquals("http://offer.example/s", shadowOf(smartC).getNextStartedActivity().getDataString());
		assertNull(shadowOf(smartC).getNextStartedActivity());

		smartC.findViewById(R.id.backButton).performClick();
		assertTrue(smartC.isFinishing());
	}

	@Test
	public void resizeUtilsSizesPhonesAndTablets() {
		// 4.6インチ xhdpi のスマートフォン
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		Activity phone = Robolectric.setupActivity(Activity.class);
		assertFalse(ResizeUtils.checkTablet(phone));
		assertEquals(600, ResizeUtils.createLayoutParams(phone).width);
		FrameLayout.LayoutParams close = ResizeUtils.createCloseIconLayoutParams(phone);
		assertEquals(60, close.width);
		assertEquals(-30, close.topMargin);
		assertEquals(40, ResizeUtils.createRootPadding(phone));

		// 7インチ mdpi のタブレット
		RuntimeEnvironment.setQualifiers("w600dp-h960dp-mdpi");
		Activity tablet7 = Robolectric.setupActivity(Activity.class);
		// At 600dp width the screen counts as a tablet, while the 360dp phone above does not.
		assertTrue(ResizeUtils.checkTablet(tablet7));
		assertEquals(800, ResizeUtils.createLayoutParams(tablet7).width);
		assertEquals(133, ResizeUtils.createCloseIconLayoutParams(tablet7).width);
		assertEquals(30, ResizeUtils.createRootPadding(tablet7));

		// 9.4インチ mdpi のタブレット
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
		Activity tablet10 = Robolectric.setupActivity(Activity.class);
		assertEquals(900, ResizeUtils.createLayoutParams(tablet10).width);
		assertEquals(-28, ResizeUtils.createCloseIconLayoutParams(tablet10).rightMargin);
		assertEquals(35, ResizeUtils.createRootPadding(tablet10));
	}
}
