package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play の課金サービスの代役 (Binder)。支払いは受けない。
 * テストが自分で setPaid した商品だけが購入画面に進み、それ以外は RESPONSE_CODE 1 (キャンセル) を返す。
 */
public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

	private final Context context;
	private final Set<String> paidItems = new HashSet<String>();
	// 未消費の購入: purchaseToken から INAPP_PURCHASE_DATA の JSON
	private final Map<String, String> purchases = new LinkedHashMap<String, String>();

	public InAppBillingServiceStandIn(Context context) {
		this.context = context;
	}

	// テストからだけ呼ぶ
	public void setPaid(String sku) {
		paidItems.add(sku);
	}

	// テストからだけ呼ぶ
	public void addPurchase(String sku, String purchaseToken) throws JSONException {
		// The purchase JSON holds only productId and purchaseToken, without the orderId,
		// purchaseState and other fields Google Play sends.
		purchases.put(purchaseToken, new JSONObject().put("productId", sku).put("purchaseToken", purchaseToken).toString());
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (!paidItems.contains(sku)) {
			bundle.putInt("RESPONSE_CODE", InAppBilling.BILLING_RESPONSE_RESULT_USER_CANCELED);
			return bundle;
		}
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		bundle.putInt("RESPONSE_CODE", InAppBilling.BILLING_RESPONSE_RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", InAppBilling.BILLING_RESPONSE_RESULT_OK);
		// Puts only the data list, with no INAPP_PURCHASE_ITEM_LIST or INAPP_DATA_SIGNATURE_LIST
		// as Google Play gives, and ignores type and continuationToken.
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases.values()));
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (purchases.remove(purchaseToken) == null) {
			return InAppBilling.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}
		return InAppBilling.BILLING_RESPONSE_RESULT_OK;
	}
}
