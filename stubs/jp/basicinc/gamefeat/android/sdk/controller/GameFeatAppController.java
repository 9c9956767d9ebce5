package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;
import android.util.Log;

/**
 * GameFeat の広告 SDK の代役。広告サービスには繋がず、呼ばれたことをログに書くだけ。
 */
public class GameFeatAppController {
	private static final String TAG = "GameFeatAppController";

	public void activateGF(Context context, boolean arg1, boolean arg2, boolean arg3) {
		Log.d(TAG, "activateGF " + arg1 + " " + arg2 + " " + arg3);
	}

	public void show(Context context) {
		Log.d(TAG, "show");
	}
}
