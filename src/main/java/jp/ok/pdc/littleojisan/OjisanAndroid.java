/*
 * Launcher activity that loads the native game library and exposes Java services to it. These are
 * static *_jni methods for Twitter login, logout and image sharing, preference storage and a
 * network check, plus native callbacks that hand results back. onCreate must run first, since it
 * sets the static context and TwitterController that every static method relies on; it also starts
 * the delivery-rate request. Login goes through TwitterController to twitterRequestTokenComp,
 * which opens the authorization page and asks for the PIN, while sharing goes through
 * SNSSendFormDialog to onSNSDialogSend. Billing results arrive in onActivityResult and are
 * forwarded to InAppBilling.
 */
package jp.ok.pdc.littleojisan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.android.util.advertisment.interstitial.ISDeliveryRateConnection;
import com.android.util.advertisment.interstitial.IntersticialDef;
import com.android.vending.billing.InAppBilling;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * ランチャーのアクティビティ。ゲームの画面はネイティブ側にあり、Java 側の機能はここから呼ばれる
 */
public class OjisanAndroid extends Activity implements TwitterControllerListner, SNSSendFormDialogListner {

	// 課金画面のリクエストコード (InAppBilling と同じ)
	private static final int REQUEST_CODE_BILLING = 1001;

	/**
	 * Static so that methods called from native code can reach an activity. It is null until the
	 * first onCreate, so calling isConnect or the preference methods earlier throws
	 * NullPointerException.
	 */
	public static Context context;
	/**
	 * Replaced on every onCreate, so after a relaunch the static entry points talk to the newest
	 * activity's controller.
	 */
	private static TwitterController twitterController;

	static {
		// ゲームのネイティブライブラリ
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the controller and the request are created, so anything they start can
		// already use getContext.
		context = this;
		twitterController = new TwitterController(this);

		// インタースティシャル広告の配信率を取得する
		new ISDeliveryRateConnection(IntersticialDef.URL_REQUEST_INTERSTICIAL,
				ISDeliveryRateConnection.REQ_TYPE_HTTP_GET, ISDeliveryRateConnection.RES_TYPE_JSON).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 課金の結果
		if (requestCode == REQUEST_CODE_BILLING) {
			// Any result other than RESULT_OK, including RESULT_CANCELED, is reported to
			// InAppBilling as a cancel.
			if (resultCode == RESULT_OK) {
				InAppBilling.purchasedForItemID();
			} else {
				InAppBilling.canceled();
			}
		}
	}

	public static Context getContext() {
		return context;
	}

	// ネットワークに繋がっているか
	public static boolean isConnect() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False both when there is no active network at all (null) and when one exists but is not
		// connected.
		return info != null && info.isConnected();
	}

	public static void savePreferences(String name, String key, String value) {
		// commit writes synchronously, so a readPreferences that follows sees the value; each name
		// is its own private preferences file.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String readPreferences(String name, String key) {
		// A missing key comes back as "", so callers cannot tell an absent value from a stored
		// empty string.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	// ゲームから呼ぶ: Twitter にログインする
	public static void twitterLogin_jni() {
		// Does nothing when isTwitterLogin already reports true, so repeated calls from the game
		// do not restart the PIN flow.
		if (!twitterController.isTwitterLogin()) {
			twitterController.twitterLogin();
		}
	}

	// ゲームから呼ぶ: Twitter からログアウトする
	public static void twitterLogout_jni() {
		twitterController.twitterLogout();
	}

	// ゲームから呼ぶ: 画像付きのつぶやきのフォームを出す
	public static void showTwitterSendForm_jni(final String userName, final String imagePath) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built inside runOnUiThread because dialogs must be created on the UI thread,
				// while this method may be called off it. context must be an OjisanAndroid, since
				// it serves as both the dialog's context and its listener.
				SNSSendFormDialog dialog = new SNSSendFormDialog(context, userName, imagePath);
				dialog.setSNSSendFormDialogListner((OjisanAndroid) context);
				dialog.setSNSMode(SNSSendFormDialog.TWITTER_MODE);
				dialog.show();
			}
		});
	}

	// リクエストトークンが揃ったら認証ページを外部で開き、PIN を入力してもらう (twitter4j のスレッドから呼ばれる)
	@Override
	public void twitterRequestTokenComp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs only from the request-token callback, so getRequestToken is already set
				// when the authorization URL is read.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterController.getRequestToken().getAuthorizationURL())));

				final EditText pinText = new EditText(OjisanAndroid.this);
				new AlertDialog.Builder(OjisanAndroid.this)
						.setTitle("PIN")
						.setView(pinText)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Returns at once; whether the PIN is accepted is reported to the
								// game later, not by this click.
								twitterController.getOAuthAccessTokenAsync(pinText.getText().toString());
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining to enter a PIN is reported to the game as a cancelled
								// login.
								onTWLoginCancel();
							}
						})
						.show();
			}
		});
	}

	@Override
	public void onSNSDialogSend(String SNSMode, String sendMessage, String imagePath) {
		// Only TWITTER_MODE is handled; a dialog in any other mode sends nothing.
		if (SNSSendFormDialog.TWITTER_MODE.equals(SNSMode)) {
			try {
				// The image is opened here, so a missing or unreadable path fails at once with
				// onTWSendError and twImageWithMessageSend is never called.
				twitterController.twImageWithMessageSend(sendMessage, new FileInputStream(imagePath));
			} catch (FileNotFoundException e) {
				// 画像が開けない
				onTWSendError();
			}
		}
	}

	@Override
	public void onSNSDialogCancel() {
		// 何も送らない
	}

	/**
	 * ネイティブ側へのコールバック定義
	 */
	public static native void onTWLoginSuccess(String userName);
	/**
	 * Bodies live in the "game" native library; Java calls them to hand results back to the game,
	 * and being static they need no activity instance.
	 */
	public static native void onTWLoginCancel();
	public static native void onTWSendComplete();
	public static native void onTWSendError();
}
