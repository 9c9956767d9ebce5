/*
 * Shows the offers from AdcController.getAdDataList() as one title row each, and on a tap asks the
 * system to open that offer's link URL in another app. onCreate captures the list once and builds
 * a title-only adapter from it. onListItemClick indexes that same list by row position, so row n
 * always means the nth element of the list.
 */
package com.android.util.advertisement;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.data.AdcAdData;

/**
 * Adcrops の広告一覧の画面
 */
public class WallAdAdcropsCustomizeViewListActivity extends ListActivity
{
	/**
	 * Kept because the adapter holds only titles; the link for a tapped row is looked up here by
	 * the row's position.
	 */
	private List<AdcAdData> adDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 広告1件につき1行
		adDataList = AdcController.getAdDataList();
		ArrayList<String> titles = new ArrayList<String>();
		for (AdcAdData adData : adDataList) {
			titles.add(adData.getTitle());
		}
		// simple_list_item_1 renders each string as a single text row; an empty ad list gives an
		// empty screen.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	//タップした広告は外部アプリで開く
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adDataList.get(position).getLinkUrl()));
		// With CATEGORY_BROWSABLE, only activities that accept browsable links can receive the
		// URL. When none can, startActivity throws and the catch below keeps this screen open.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 開けるアプリがない
			e.printStackTrace();
		}
	}
}
