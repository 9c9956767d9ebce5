/*
 * Holds the interstitial rate request URL and the JSON keys that parseIntersticialMap reads; the
 * same strings are the keys of the resulting map, so changing one changes both the expected JSON
 * and the map lookup.
 */
package com.android.util.advertisment.interstitial;

public class IntersticialDef {
	
	// JSONのリクエストURL
	public static final String URL_REQUEST_INTERSTICIAL = "http://interstitial.example/application/ojisan_android/interstitialAds/ads_ojisan_android_jp.php";
	
	// JSONデータのキーを定数化
	public static final String JSON_KEY_SMARTC = "SmartC";
	public static final String JSON_KEY_ADLANTIS = "AdLantis";
	public static final String JSON_KEY_DIRECTTAP = "DirectTap";
	public static final String JSON_KEY_ADMOB = "admob";
	public static final String JSON_KEY_ADSTIR = "adstir";
	public static final String JSON_KEY_MMEDIA = "mMedia";
	public static final String JSON_KEY_INMOBI = "InMobi";
	public static final String JSON_KEY_IMOBILE = "iMobile";
}
