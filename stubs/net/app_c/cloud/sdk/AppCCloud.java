package net.app_c.cloud.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * app-C の広告 SDK の代役。広告サービスには繋がず、呼ばれたことをログに書くだけ。
 * WallAdViewActivity が呼ぶものだけを持つ。
 */
public class AppCCloud {
	private static final String TAG = "AppCCloud";

	// アプリインストール広告の呼び出し口
	public final AdCaller Ad = new AdCaller();

	private final Activity activity;

	public AppCCloud(Activity activity) {
		this.activity = activity;
	}

	public AppCCloud start() {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
		return this;
	}

	public void finish() {
		Log.d(TAG, "finish");
	}

	public class AdCaller {
		public void callWebActivity() {
			Log.d(TAG, "callWebActivity");
		}
	}
}
