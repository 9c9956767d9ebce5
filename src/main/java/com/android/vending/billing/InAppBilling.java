/*
 * Static bridge between native code and the in-app billing service IInAppBillingService.
 * purchaseForItemID binds to the service. Once connected, it first consumes every owned "inapp"
 * purchase, then asks for a buy intent and launches it from the context with request code 1001.
 * All state is static: context is read from OjisanAndroid at class load, billingService is set and
 * cleared by the connection callbacks, and responseCode is overwritten by every service call.
 * Results go back to native code through onSuccess and onCancel; unbindService releases the most
 * recent connection.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import jp.ok.pdc.littleojisan.OjisanAndroid;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {
	
	/* テスト用のアイテムID（Google側であらかじめ用意されているスタブ） */
	private static final String TAGET_ITEM_ID1 = "android.test.purchased";
	private static final String TAGET_ITEM_ID2 = "android.test.canceled";
	private static final String TAGET_ITEM_ID3 = "android.test.refunded";
	private static final String TAGET_ITEM_ID4 = "android.test.item_unavailable";

	/** 戻り値 */
	private static int responseCode;

	/** コンテキスト */
	private static Context context = null;
	
	static {
		// コンテクストを取得
		context = OjisanAndroid.getContext();
	}
	
	/** 課金サービス */
	private static IInAppBillingService billingService = null;

	/**
	 * Replaced on every purchaseForItemID call, so unbindService only releases the latest binding.
	 */
	private static ServiceConnection serviceConnection = null;

	/** 課金システムからのレスポンス */
	public final static Integer BILLING_RESPONSE_RESULT_OK = 0;
	public final static Integer BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public final static Integer BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public final static Integer BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public final static Integer BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public final static Integer BILLING_RESPONSE_RESULT_ERROR = 6;
	public final static Integer BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public final static Integer BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	/** デバッグモードの判定 */
	private static boolean debugMode = false;

	/**
	 * 課金処理
	 * @param itemID
	 */
	public static void purchaseForItemID(final String itemID){

		// サービスに接続
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				System.out.println("InAppBilling.Java Service Disconnected...");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface wraps the raw binder in the AIDL proxy that every later
				// getPurchases, getBuyIntent and consumePurchase call goes through.
				billingService = IInAppBillingService.Stub.asInterface(service);
				System.out.println("InAppBilling.Java Service Connected!!");

				// Consuming first frees any item bought earlier, so buying it again doesn't come
				// back as ITEM_ALREADY_OWNED (7). Any exception in this block is swallowed, and
				// then neither onSuccess nor onCancel is sent.
				try {
					// 未消費アイテムの有無を確認（未消費アイテムがあれば、自動消費）
					chaeckPurchasesList();

					// debugMode is private and nothing here sets it to true, so the itemID passed
					// in is always the one bought.
					if (debugMode) {

						// デバッグ用
						sendBilling(TAGET_ITEM_ID1);

					} else {

						sendBilling(itemID);

					}

				} catch (Exception e) {

				}

			}

		};

		// Only an exception thrown by bindService is reported to native code as a cancel; the rest
		// of the flow continues in onServiceConnected.
		try {

			// サービスに接続
			context.bindService(new Intent(
					"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					serviceConnection, Context.BIND_AUTO_CREATE);

			System.out.println("InAppBilling.Java Bind Success!!");

		} catch (Exception e) {

			System.out.println("InAppBilling.Java Bind Failed...");

			// キャンセル処理
			canceled();

		}
		
	}

	/**
	 * 課金成功処理
	 */
	public static void purchasedForItemID(){	
		// The native side always receives an empty message here.
		onSuccess("");
	}

	/**
	 * 課金キャンセル処理
	 */
	public static void canceled(){
		onCancel();
	}
	
	/**
	 * 課金処理の本体
	 */
	private static void sendBilling(String itemID){
		
		Bundle buy_intent_bundle = null;
		
		try {
			// 引数：APIのバージョン、パッケージ名、ユニーク製品ID、商品の種類（inappのみサポート）、開発者の情報
			buy_intent_bundle = billingService.getBuyIntent(3, context.getPackageName(), itemID , "inapp" , "TEST_developer_TEST");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// 戻り値を取得
		responseCode = (int) buy_intent_bundle.getInt( "RESPONSE_CODE" );
		
		// 結果チェック
		if (responseCode == 0) {

			// The PendingIntent from the service is started for a result, with request code 1001
			// and zero flags. This needs context to actually be an Activity for the cast to work.
			PendingIntent pending_intent = buy_intent_bundle.getParcelable("BUY_INTENT");

			try {
				
				//発行されたアイテムIDをIntentに入れて呼び出す
				Intent intent = new Intent();
				// Passed as the fill-in intent, so the itemID extra is merged into the intent the
				// purchase flow returns with.
				intent.putExtra("itemID", itemID);
				
				((Activity) context).startIntentSenderForResult(pending_intent.getIntentSender(), 1001, intent, (Integer.valueOf(0)).intValue(), (Integer.valueOf(0)).intValue(), (Integer.valueOf(0)).intValue());
				
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
			
		} else {

			// 戻り値がOK以外の場合の処理は各自で定義する。
			if ( responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED ) {
	            // Each known error code is logged with its description as the tag. Codes not
	            // listed here, such as 2, log nothing, but all non-OK codes still end in
	            // canceled().
	            Log.d("キャンセルされた(戻るボタン等）", responseCode + "");

	        } else if ( responseCode == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE ) {
	            Log.d("課金APIのバージョンがサポート外", responseCode + "");

	        } else if ( responseCode == BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE ) {
	            Log.d("リクエストしたアイテムは購入出来ない", responseCode + "");

	        } else if ( responseCode == BILLING_RESPONSE_RESULT_DEVELOPER_ERROR ) {
	            Log.d("引数が無効、もしくは署名が不正、等。", responseCode + "");

	        } else if ( responseCode == BILLING_RESPONSE_RESULT_ERROR) {
	            Log.d("処理中に致命的なエラーが発生", responseCode + "");

	        } else if ( responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED ) {
	            Log.d("既に所有している商品に対しての購入リクエストで失敗", responseCode + "");

	        } else if ( responseCode == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED ) {
	            Log.d("所有していない商品に対して消費行動を行おうとして失敗", responseCode + "");
	        }

			// キャンセル処理
			canceled();

		}

	}

	/**
	 * 未消費アイテムの有無を取得、存在する場合は全てのアイテムを自動的に消費するメソッド（inappのみ）
	 * @return 未消費アイテムが存在した場合true
	 */
	public static boolean chaeckPurchasesList(){

		Bundle owned_items = null;

		try {
			
			// Uses API version 3 and a null continuation token, so it reads the first batch of
			// owned "inapp" purchases.
			owned_items = billingService.getPurchases(3, context.getPackageName(), "inapp", null);

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// 戻り値を取得
		responseCode = (int) owned_items.getInt( "RESPONSE_CODE" );

		if ( responseCode == BILLING_RESPONSE_RESULT_OK ) {

			ArrayList<String> data_list = owned_items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

			// 未消費アイテムが、存在するかどうかの判定
			if (data_list.size() != 0) {

			   	// Each row is purchase JSON whose purchaseToken is consumed. A row that fails to
			   	// parse is skipped and the loop goes on. The method returns true whenever the list
			   	// wasn't empty, even if some consumptions fail. With two rows, one of them invalid
			   	// JSON, one consume request is sent and the result is true.
			   	for (int i = 0; i < data_list.size(); i++) {

					// 未使用のアイテム一覧（JSON)
					String row = (String) data_list.get(i);

					try {

						// JSONから特定のキーを指定して値を取得し、その値を使う
						String purchase_token = new JSONObject(row).getString("purchaseToken");

						// 決済トークンを送信、自動消費
						sendConsumptionRequest(purchase_token);

					} catch (JSONException e) {
							
						e.printStackTrace();
						
					}
					
			   	}

				return true;
					
			}

		}

		return false;
	}

	/**
	 * 消費リクエスト処理
	 * @param token
	 */
	private static void sendConsumptionRequest(String token){
		
		try {
			
			// Overwrites the shared responseCode with the consume result, where 0 means the
			// purchase was consumed.
			responseCode = billingService.consumePurchase(3, context.getPackageName(), token);
			
			if(responseCode == 0){

				System.out.println("InAppBilling.java Consumption Request Success!!");

			} else {

				System.out.println("InAppBilling.java Consumption Request Failed...");
				System.out.println(responseCode);
				
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * ネイティブから呼び出す解放メソッド
	 */
	public static void unbindService(){

		//unbind the service
		context.unbindService(serviceConnection);

	}

	/**
	 * ネイティブ側へのコールバック定義
	 * @param message
	 */
	public static native void onSuccess(String message);
	/**
	 * Both need a registered native implementation when called; otherwise the JVM throws
	 * UnsatisfiedLinkError.
	 */
	public static native void onCancel();
	
}
