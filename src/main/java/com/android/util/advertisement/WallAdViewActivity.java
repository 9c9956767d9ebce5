/*
 * Shows the offer-wall screen: a WebView with the Smart-C wall page, four image buttons that
 * reload the wall or hand off to the app-C, Adcrops or GameFeat ad screens, and a back button
 * placed over the top right. Every tap path shares one guard, BUTTON_ACTIVE_STATE_FLUG. An action
 * raises it before launching anything. It drops again in onResume, after a failed link launch, or
 * when the back button is pressed offline. finish() releases app-C and the static WebView and sets
 * the field to null, so later callbacks skip the view.
 */
package com.android.util.advertisement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.ok.pdc.littleojisan.OjisanAndroid;
import jp.ok.pdc.littleojisan.R;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.exception.AdcSecurityException;
import net.app_c.cloud.sdk.AppCCloud;

/**
 * オファーウォール広告の画面
 */
public class WallAdViewActivity extends Activity
{

	// ウォール広告のURL
	private static final String SMART_C_URL_DEV = "http://wallad.example/advertisement/dev/smart-C/ojisan_android/";
	private static final String SMART_C_URL_PRO = "http://wallad.example/advertisement/pro/smart-C/ojisan_android/";
	/**
	 * Set to the pro URL in onCreate before the first load; btn1 reads it again on every reload.
	 */
	private static String SMART_C_URL;
	/**
	 * Static, so it outlives the instance; finish() destroys it and sets it to null, which is why
	 * btn1 checks it for null before loading.
	 */
	private static WebView webview;

	// app-C と GameFeat の広告
	private AppCCloud appCCloud;
	private static GameFeatAppController gfAppController;

	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private Button closeButton;

	//2回の反応を避けるためのフラグ。true:処理中
	private boolean BUTTON_ACTIVE_STATE_FLUG;
	
	//終了を検知するフラグ
	private boolean FINISH_ACTIVITY_FLG;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wall_ad_activity_layout);

		// Starts unlocked; onResume and a failed link launch also reset it to false.
		BUTTON_ACTIVE_STATE_FLUG = false;
		
		FINISH_ACTIVITY_FLG = false;

		//広告ボタンの設定
		btn1 = (ImageButton) this.findViewById(R.id.imageButton1);
		btn2 = (ImageButton) this.findViewById(R.id.imageButton2);
		btn3 = (ImageButton) this.findViewById(R.id.imageButton3);
		btn4 = (ImageButton) this.findViewById(R.id.imageButton4);


        // The back button is built in code rather than in the layout so it can be laid over the
        // content view with addContentView.
        closeButton = new Button(this);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText("back");
        closeButton.setTextSize(18.0f);

        FrameLayout root = new FrameLayout(this);

        //画面サイズを取得
        Display disp = getWindowManager().getDefaultDisplay();

        Point point = new Point();
        disp.getSize(point);

        int height = point.y;

        // Sized from the screen height alone: at a height of 1280 px the button is 192 x 128 px.
        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams((int)(height * 0.15f), (int)(height * 0.1f));
        buttonParam.gravity = Gravity.CENTER;
        
        root.addView(closeButton, buttonParam);


        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The wrapping FrameLayout only takes the button's size and is pinned to the top-right
        // corner of the window.
        rootParam.gravity = Gravity.TOP | Gravity.RIGHT;
        // レイアウトの右上に閉じるボタンを重ねる
        addContentView(root,rootParam);

        closeButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v)
        	{
        		//オフラインなら処理中フラグを解除する
        		if(BUTTON_ACTIVE_STATE_FLUG && !OjisanAndroid.isConnect())
        		{
        			// Offline, whatever launch raised the guard cannot complete, so the guard is
        			// dropped and the back button can still close the screen.
        			BUTTON_ACTIVE_STATE_FLUG = false;
        		}
        	  
        		//ボタンが2回押されない用にする。
        		if(BUTTON_ACTIVE_STATE_FLUG == false && FINISH_ACTIVITY_FLG == false)
        		{
        			// FINISH_ACTIVITY_FLG is set by finish(), so a tap while the screen is already
        			// closing does not call finish again.
        			BUTTON_ACTIVE_STATE_FLUG = true;
        			finish();
        		}
        	}
        });


		// app-C の広告の設定
		appCCloud = new AppCCloud(this).start();

		//Adcropsの初期化
		try {
			// A failed initialization is only logged; btn3 checks AdcController.isInstance()
			// before it opens the Adcrops list.
			AdcController.initialize(this);
		} catch (AdcSecurityException e) {
			e.printStackTrace();
		}

		//Smart-C ウォール広告のURLを設定する
		//リリース用のURLは「pro」、「dev」はテスト用
		SMART_C_URL = SMART_C_URL_PRO;

		webview = (WebView)findViewById(R.id.webview1);

		//ソフトウェア描画にする
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


		//リンクはWebView内では開かず、外部アプリで開く
		webview.setWebViewClient(new WebViewClient(){
			// Returns true on every path, so the WebView never navigates itself. The first tap
			// while the guard is down opens the URL in an external app; later taps are swallowed
			// until onResume clears the guard.
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url){


				if (BUTTON_ACTIVE_STATE_FLUG == false)
				{
					BUTTON_ACTIVE_STATE_FLUG = true;
	                Intent intent = null;
	                // URLをURIにパース**・**
	                try{
	                	
	                    Uri uri = Uri.parse(url);
	                    // インテントを生成**・**
	                    intent = new Intent(Intent.ACTION_VIEW, uri);
	                    if (intent == null) 
	                        return true;
	                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
	                    // Clearing the component keeps the intent implicit, so the system chooses
	                    // the app that handles the URL.
	                    intent.setComponent(null);
	                    // インテントを起動**・**
	                    startActivity(intent);

	                }catch (Exception e) {

	                    e.printStackTrace();
	                    // エラー**・** 何も開いていないので処理中フラグを解除する
	                    BUTTON_ACTIVE_STATE_FLUG = false;
	                    return true;
	                }
	
	                
	                // Reloading keeps the wall page showing in the WebView after the hand-off.
	                v.reload(); 
				}


				return true;
			}
		});

		// Enabled after the client is attached and before the first load.
		webview.getSettings().setJavaScriptEnabled(true);

		// ネットワークがオンならwallAdViewを読み込む
		if(OjisanAndroid.isConnect())
		{
			webview.loadUrl(SMART_C_URL);
		}

		gfAppController = new GameFeatAppController();
		gfAppController.activateGF(this,true,true,true);

		//ボタン設定        ウォール広告の再読み込み
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// btn1 only reloads the wall and never raises the guard, because nothing is
				// launched and the screen stays open.
				if(BUTTON_ACTIVE_STATE_FLUG == false)
				{
					//Smart-C ネットワークが繋がっていた場合に広告を読み込む
					if(OjisanAndroid.isConnect())
					{
						if(webview != null) {
							webview.loadUrl(SMART_C_URL);
						}
					}
				}

			}
		});

		//app-C のアプリインストールの広告設定
		btn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(BUTTON_ACTIVE_STATE_FLUG == false)
				{
					// ネットワークがオンならアプリインストールの広告をみせる
					if(OjisanAndroid.isConnect())
					{
						// Raised before launching, so a second tap during the hand-off is ignored;
						// finish() follows because the app-C screen takes the place of this one.
						BUTTON_ACTIVE_STATE_FLUG = true;

						if(appCCloud != null )
						{
							appCCloud.Ad.callWebActivity();
							finish();
						}
					}
				}

			}
		});

		//adcropsの広告一覧のボタン
		btn3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				if(BUTTON_ACTIVE_STATE_FLUG == false)
				{
					// ネットワークがオンなら広告画面に飛ぶ
					if(OjisanAndroid.isConnect())
					{
						BUTTON_ACTIVE_STATE_FLUG = true;
						if(AdcController.isInstance() != false)
						{
							// The Adcrops list screen opens only when initialization produced an
							// instance; this screen then closes.
							Intent intent = new Intent(WallAdViewActivity.this, WallAdAdcropsCustomizeViewListActivity.class);

							startActivity(intent);
							finish();
						}
					}
				}

			}
		});

		//GameFeatの広告を表示する
		btn4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{


				if(BUTTON_ACTIVE_STATE_FLUG == false)
				{
					if(OjisanAndroid.isConnect())
					{
						BUTTON_ACTIVE_STATE_FLUG = true;
						if(gfAppController != null )
						{
							gfAppController.show(WallAdViewActivity.this);
							finish();
						}
					}
				}

			}
		});

	}	
	@Override
	public void finish()
	{
		// Calls super.finish() first, then marks the screen as finishing so the back button
		// ignores further taps, and then releases app-C and the WebView.
		super.finish();
		FINISH_ACTIVITY_FLG = true;
		if (appCCloud != null) { 

			appCCloud.finish(); 

		}
		
		if(webview!=null)
		{
			//キャッシュなどを全部消して破棄する
			
			webview.clearCache(true);                //キャッシュを削除
			webview.clearHistory();                  //履歴をクリア
			
			// clearCache(true) also deletes the disk cache; destroy() has to come last because the
			// view cannot be used after it.
			webview.destroy();
			
			// Setting the static field to null lets btn1 see that the view is gone.
			webview = null;
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Coming back from a launched browser or ad screen unlocks the buttons again.
		BUTTON_ACTIVE_STATE_FLUG = false;
	}
}
