/*
 * Holds the interstitial delivery rates for the whole process in one eagerly created instance. The
 * fetching code stores the parsed map with setIntersticialType and readers get that same map
 * object back; null means no rates are available.
 */
package com.android.util.advertisment.interstitial;

import java.util.Map;

/**
 * インタースティシャル広告の配信率を保持するクラス (シングルトン)
 */
public class IntersticialTypeManager {

	private static final IntersticialTypeManager instance = new IntersticialTypeManager();

	// 広告の種類（JSONのキー）ごとの配信率。取得に失敗した場合はnull
	private Map<String, Integer> intersticialType = null;

	private IntersticialTypeManager() {
	}

	public static IntersticialTypeManager getInstance() {
		return instance;
	}

	public void setIntersticialType(Map<String, Integer> map) {
		intersticialType = map;
	}

	public Map<String, Integer> getIntersticialType() {
		return intersticialType;
	}
}
