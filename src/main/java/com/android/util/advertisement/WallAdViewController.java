/*
 * Static entry point that opens WallAdViewActivity as a new screen through the shared
 * OjisanAndroid.context.
 */
package com.android.util.advertisement;

import android.content.Intent;

import jp.ok.pdc.littleojisan.OjisanAndroid;

/**
 * オファーウォール広告画面を表示するクラス
 *
 */
public class WallAdViewController
{
	public static void showOfferWallAd_jni() {
		Intent intent = new Intent(OjisanAndroid.context, WallAdViewActivity.class);	
		OjisanAndroid.context.startActivity(intent);

	}
}
