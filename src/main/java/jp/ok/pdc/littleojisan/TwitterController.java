/*
 * Drives Twitter sign-in by OAuth PIN, keeps the access token in preferences, and posts a status
 * with an image through twitter4j's asynchronous client. Each request returns at once, and its
 * result arrives in the listener field, which passes it to OjisanAndroid static methods or to the
 * TwitterControllerListner. Login runs in this order: twitterLogin, twitterRequestTokenComp,
 * getOAuthAccessTokenAsync with the PIN, then gotOAuthAccessToken stores the token and
 * verifiedCredentials reports the user name.
 */
package jp.ok.pdc.littleojisan;

import android.util.Log;

import java.io.InputStream;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterListener;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterController {

	private static final String TAG = TwitterController.class.getSimpleName();
	/* Constant */
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/* Constant for save access token */
	public static final String PREFERENCES_NAME = "TwitterPreferences";
	public static final String ACCESSTOKEN_KEY = "AccessTokenKey";
	public static final String ACCESSTOKEN_SECRET_KEY = "AccessTokenSecretKey";

	private AccessToken accessToken = null;
	private RequestToken mRequestToken = null;
	private final AsyncTwitterFactory factory = new AsyncTwitterFactory();
	private final AsyncTwitter twitter = factory.getInstance();
	private TwitterControllerListner twitterControllerListner;

	public TwitterController(TwitterControllerListner listner) {
		twitterControllerListner = listner;
		// The listener field is already set here, because instance field initializers run before
		// the constructor body even when declared later.
		twitter.addListener(listener);
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		twitter.setOAuthAccessToken(null);
	}

	public void setAccessToken(AccessToken aToken) {
		twitter.setOAuthAccessToken(aToken);

		// A null token clears both saved parts to empty strings, which isTwitterLogin reads as
		// logged out.
		if (aToken != null) {
			OjisanAndroid.savePreferences(PREFERENCES_NAME, ACCESSTOKEN_KEY, aToken.getToken());
			OjisanAndroid.savePreferences(PREFERENCES_NAME, ACCESSTOKEN_SECRET_KEY, aToken.getTokenSecret());
		} else {
			OjisanAndroid.savePreferences(PREFERENCES_NAME, ACCESSTOKEN_KEY, "");
			OjisanAndroid.savePreferences(PREFERENCES_NAME, ACCESSTOKEN_SECRET_KEY, "");
		}
		accessToken = aToken;
	}

	public RequestToken getRequestToken() {
		return mRequestToken;
	}

	private final TwitterListener listener = new TwitterAdapter() {

		@Override
		public void gotOAuthRequestToken(RequestToken token) {
			Log.d(TAG, "gotOAuthRequestToken");
			mRequestToken = token;
			twitterControllerListner.twitterRequestTokenComp();

		}

		@Override
		public void gotOAuthAccessToken(AccessToken token) {
			Log.d(TAG, "gotOAuthAccessToken");
			if (token == null) {
				OjisanAndroid.onTWLoginCancel();

			} else {
				setAccessToken(token);
				// 交換済みのRequestTokenは使えないので、次のログインでは取り直す
				mRequestToken = null;
				// Login success is reported only after this check answers, through
				// verifiedCredentials, or through onException on failure.
				twitter.verifyCredentials();
			}
		}

		@Override
		public void verifiedCredentials(User user) {
			Log.d(TAG, "loginSuccess USERNAME = " + user.getName());
			OjisanAndroid.onTWLoginSuccess(user.getName());
		}

		@Override
		public void updatedStatus(Status status) {
            Log.d(TAG, "Successfully updated the status to [" + status.getText() + "].");
			OjisanAndroid.onTWSendComplete();
		}

		@Override
		public void onException(TwitterException e, TwitterMethod method) {
			// A failed post reports a send error; any other failed call, such as a token request
			// or the credentials check, reports a cancelled login.
			if (method == TwitterMethod.UPDATE_STATUS) {
				OjisanAndroid.onTWSendError();
			} else {
				OjisanAndroid.onTWLoginCancel();
			}
		}
	};


	// トークンが有効かチェック
	public boolean isTwitterLogin() {
		// The result only says that a token is held; whether it is still valid arrives later
		// through verifiedCredentials or onException.
		boolean result = false;
		if (accessToken != null) {

			// verifyCredentials APIを使って有効かチェック
			twitter.verifyCredentials();

			result = true;
		} else {
			// Application Preferencesから読み出す
			String at = OjisanAndroid.readPreferences(PREFERENCES_NAME, ACCESSTOKEN_KEY);
			String ats = OjisanAndroid.readPreferences(PREFERENCES_NAME, ACCESSTOKEN_SECRET_KEY);

			// An empty or missing saved token counts as logged out, as after twitterLogout, and
			// the method returns false.
			if (at != null && !at.equals("")) {
				setAccessToken(new AccessToken(at, ats));

				twitter.verifyCredentials();
				result = true;
			}
		}
		return result;
	}

	// Contextを持たないのでActivityにゆだねる
	public void twitterLogin() {
		// 取得済みのRequestTokenは使い回す
		if (mRequestToken == null) {
			// A held request token is reused and completion is signalled at once;
			// gotOAuthAccessToken clears it so the next login fetches a new one.
			twitter.getOAuthRequestTokenAsync();
		} else {
			twitterControllerListner.twitterRequestTokenComp();
		}

	}

	public void twitterLogout() {
		setAccessToken(null);
	}
	
	//画像付きでつぶやきを送信する...送信画像名は決め打ち
	public void twImageWithMessageSend(String message, InputStream isImage){
		// The result arrives as updatedStatus, which reports send complete, or as onException with
		// UPDATE_STATUS, which reports a send error.
		StatusUpdate status = new StatusUpdate(message).media("送信画像", isImage);		
		twitter.updateStatus(status); 
	}
	
	//ピンを使って認証を完了する
	public void getOAuthAccessTokenAsync(String pin){
		// Needs mRequestToken from an earlier twitterLogin, so call this only after
		// twitterRequestTokenComp has fired.
		twitter.getOAuthAccessTokenAsync(mRequestToken, pin);
	}
}
