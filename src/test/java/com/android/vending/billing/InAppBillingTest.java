/*
 * Drives InAppBilling through a whole purchase cycle with OjisanAndroid as host and
 * InAppBillingServiceStandIn bound as the service that answers the billing bind intent. The
 * purchase steps are posted to the main looper, so each step idles it before checking. Results
 * reach the game through TestSupport.gameCallbacks, which accumulates within the test, so each
 * expected list extends the previous one.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import jp.ok.pdc.littleojisan.OjisanAndroid;
import jp.ok.pdc.littleojisan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	// InAppBilling はコンテキストを最初の一度だけ取るので、一つのテストで順に購入する
	@Test
	public void purchaseEndsInNativeSuccessOrCancel() throws Exception {
		OjisanAndroid activity = Robolectric.setupActivity(OjisanAndroid.class);
		ShadowActivity shadowActivity = shadowOf(activity);
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		// インストール済みの Play ストアのように、課金サービスの代役を結びつける
		InAppBillingServiceStandIn play = new InAppBillingServiceStandIn(activity);
		// Robolectric routes a bindService call with this action and package to the given
		// component and service object.
		application.setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), play);

		// 支払われていなければキャンセル
		InAppBilling.purchaseForItemID("coin100");
		// Idling lets the bind and purchase steps posted to the main looper finish before the
		// callbacks are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onCancel()"), TestSupport.gameCallbacks());

		// 未消費の購入は先に消費され、支払われた購入は RESULT_OK で成功
		play.setPaid("coin100");
		play.addPurchase("coin10", "token-1");
		InAppBilling.purchaseForItemID("coin100");
		shadowOf(Looper.getMainLooper()).idle();
		// An empty list of unconsumed purchases shows "coin10" was consumed before the new
		// purchase; 3 is the billing API version passed.
		assertTrue(play.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		ShadowActivity.IntentSenderRequest request = shadowActivity.getLastIntentSenderRequest();
		assertEquals(1001, request.requestCode);
		// 1001 is the request code OjisanAndroid.onActivityResult checks, so RESULT_OK here
		// reaches InAppBilling.purchasedForItemID.
		shadowActivity.callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("onCancel()", "onSuccess()"), TestSupport.gameCallbacks());

		// 購入画面で戻ればキャンセル
		InAppBilling.purchaseForItemID("coin100");
		shadowOf(Looper.getMainLooper()).idle();
		// The cancel path uses the same request code with RESULT_CANCELED, which leads to
		// InAppBilling.canceled.
		shadowActivity.callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("onCancel()", "onSuccess()", "onCancel()"), TestSupport.gameCallbacks());

		InAppBilling.unbindService();
		// Unbinding must release exactly one service connection.
		assertEquals(1, application.getUnboundServiceConnections().size());
	}
}
