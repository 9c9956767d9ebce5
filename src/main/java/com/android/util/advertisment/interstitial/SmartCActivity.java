/*
 * Shows an ad page in a WebView and sends any link the page navigates to an external app through
 * ACTION_VIEW, never loading it in place. touchFlag lets only one successful external launch
 * through for each activity instance. Later links are consumed without opening anything, and after
 * a launch the page is reloaded. The page is only loaded when OjisanAndroid.isConnect() is true,
 * and backButtonAction closes the activity.
 */
package com.android.util.advertisment.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ok.pdc.littleojisan.OjisanAndroid;
import jp.ok.pdc.littleojisan.R;

/**
 * Smart-C 挿入用アクティビティ
 */
public class SmartCActivity extends Activity {

	private static final String SMART_C_URL_DEV = "http://ads.example/advertisement/dev/smart-C/ojisan_android/";
	private static final String SMART_C_URL_PRO = "http://ads.example/advertisement/pro/smart-C/ojisan_android/";
	private static String SMART_C_URL;
	
	private WebView webview;
	private boolean touchFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_c_activity_layout);
		
		//開発モードの時はURL切り替え
		//リリースする時に変更するのでモードはコーディングする時に変更する
		SMART_C_URL = SMART_C_URL_PRO;
		
		webview = (WebView)findViewById(R.id.smartView);
		webview.setWebViewClient(new WebViewClient() {
			/**
			 * リンクはWebView内では開かず、外部アプリ（ブラウザ等）で開く
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = null;
				try {
					Uri uri = Uri.parse(url);
					intent = new Intent(Intent.ACTION_VIEW, uri);
				} catch (Exception e) {
					e.printStackTrace();
					// A URL that can't be made into an intent still returns true, so the WebView
					// doesn't load it either.
					return true;
				}

				// The flag is set before startActivity and is only cleared again when no app can
				// handle the intent.
				if (intent != null && !touchFlag) {
					touchFlag = true;
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// 開けるアプリがない。何も開いていないので次のタッチを受け付ける
						e.printStackTrace();
						touchFlag = false;
						return true;
					}
					// Webviewのリロードをここでやる
					view.reload();
				}
				// trueはWebView内で読み込まない
				return true;
			}
		});
		// JavaScript is enabled after the client is installed and before the load, so the first
		// page already runs with it.
		webview.getSettings().setJavaScriptEnabled(true);
		// When offline nothing is loaded and the WebView stays empty.
		if(OjisanAndroid.isConnect() == true) {
			webview.loadUrl(SMART_C_URL);
		}
	}

	/**
	 * 戻るボタン処理
	 * @param view
	 */
	public void backButtonAction(View view) {
		finish();
	}
	
}
