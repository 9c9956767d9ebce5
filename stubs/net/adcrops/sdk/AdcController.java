package net.adcrops.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.adcrops.sdk.data.AdcAdData;
import net.adcrops.sdk.exception.AdcSecurityException;

/**
 * Adcrops の広告 SDK の代役。広告サーバーには繋がないので、広告の一覧はテストが自分で足したものだけ。
 */
public class AdcController {
	private static final String TAG = "AdcController";

	private static boolean instance = false;
	private static final List<AdcAdData> adDataList = new ArrayList<AdcAdData>();

	public static void initialize(Context context) throws AdcSecurityException {
		Log.d(TAG, "initialize " + context.getPackageName());
		instance = true;
	}

	public static boolean isInstance() {
		return instance;
	}

	// 広告の一覧
	public static List<AdcAdData> getAdDataList() {
		return adDataList;
	}
}
