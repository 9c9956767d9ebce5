/*
 * Exercises the Twitter login and sharing flow against a TwitterApiStandIn on the port twitter4j
 * is configured to use. logIn drives the PIN flow the way a user would: it starts login, waits for
 * the PIN dialog, reads the PIN from the authorization page sent to the browser, and confirms it.
 * Results are checked through the game callbacks, which accumulate in order within a test, and
 * through the token kept in preferences.
 */
package jp.ok.pdc.littleojisan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import twitter.TwitterApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	// pom.xml の twitter4j.* の設定と同じポートで代役を待たせる
	private static final int PORT = URI.create(System.getProperty("twitter4j.restBaseURL")).getPort();

	private TwitterApiStandIn twitterApi;
	private OjisanAndroid activity;

	@Before
	public void start() throws Exception {
		twitterApi = new TwitterApiStandIn(PORT, "ojisan");
		activity = Robolectric.setupActivity(OjisanAndroid.class);
	}

	@After
	public void stop() {
		twitterApi.stop();
	}

	// ログインを始め、ブラウザで開かれた認可ページの PIN (pin が null のとき) か、与えた pin を入れる
	private void logIn(String pin) throws Exception {
		// Reset so getLatestAlertDialog stays null until this login shows its own PIN dialog.
		ShadowAlertDialog.reset();
		OjisanAndroid.twitterLogin_jni();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The authorization page is started just before the dialog is shown, so it is the next
		// started activity.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		if (pin == null) {
			try (InputStream page = new URL(browser.getDataString()).openStream()) {
				// Replaces the whole page with the digits found between <code> tags; (?s) lets .
				// span line breaks.
				pin = new String(page.readAllBytes(), StandardCharsets.UTF_8).replaceFirst("(?s).*<code>(\\d+)</code>.*", "$1");
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(pin);
		// The positive button passes the typed PIN to getOAuthAccessTokenAsync.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pinLoginSavesTokenThenLogsInWithoutPinUntilLogout() throws Exception {
		logIn(null);
		TestSupport.waitFor(() -> TestSupport.gameCallbacks().contains("onTWLoginSuccess(ojisan)"));
		// A successful PIN login leaves a non-empty access token in preferences.
		assertNotEquals("", OjisanAndroid.readPreferences(TwitterController.PREFERENCES_NAME, TwitterController.ACCESSTOKEN_KEY));

		// ログアウトしたあとは新しいリクエストトークンで PIN ログインし直せる
		OjisanAndroid.twitterLogout_jni();
		logIn(null);
		// Two callbacks by now: the first login's success and this one's.
		TestSupport.waitFor(() -> TestSupport.gameCallbacks().size() == 2);
		assertEquals("onTWLoginSuccess(ojisan)", TestSupport.gameCallbacks().get(1));

		// 起動し直しても保存したトークンで PIN なしにログインできる
		activity = Robolectric.setupActivity(OjisanAndroid.class);
		OjisanAndroid.twitterLogin_jni();
		TestSupport.waitFor(() -> TestSupport.gameCallbacks().size() == 3);
		assertEquals("onTWLoginSuccess(ojisan)", TestSupport.gameCallbacks().get(2));
		// No browser intent shows the PIN flow was skipped.
		assertNull(shadowOf(activity).getNextStartedActivity());

		OjisanAndroid.twitterLogout_jni();
		// Logout clears the stored token, which readPreferences reports as "".
		assertEquals("", OjisanAndroid.readPreferences(TwitterController.PREFERENCES_NAME, TwitterController.ACCESSTOKEN_KEY));
	}

	@Test
	public void wrongPinCancelsLogin() throws Exception {
		// A PIN the API rejects ends in onTWLoginCancel rather than success.
		logIn("0000000");
		TestSupport.waitFor(() -> TestSupport.gameCallbacks().contains("onTWLoginCancel()"));
	}

	// シェアのフォームを開き、本文を打って Send か Cancel を押す
	private void share(String imagePath, String text, int button) {
		OjisanAndroid.showTwitterSendForm_jni("ojisan", imagePath);
		shadowOf(Looper.getMainLooper()).idle();
		SNSSendFormDialog form = (SNSSendFormDialog) ShadowDialog.getLatestDialog();
		TextView count = (TextView) form.findViewById(R.id.share_message_count_text);
		// The counter starts at 140 minus the store URL length; typing "こんにちは" then lowers it by
		// its 5 characters.
		assertEquals(String.valueOf(140 - form.getApplicationStoreURL().length()), count.getText().toString());
		((EditText) form.findViewById(R.id.share_message_text)).setText(text);
		assertEquals(String.valueOf(140 - form.getApplicationStoreURL().length() - text.length()), count.getText().toString());
		form.findViewById(button).performClick();
	}

	@Test
	public void shareFormPostsTextWithStoreUrlAndImage() throws Exception {
		logIn(null);
		TestSupport.waitFor(() -> TestSupport.gameCallbacks().contains("onTWLoginSuccess(ojisan)"));
		File image = File.createTempFile("share", ".jpg");
		Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});
		String storeUrl = activity.getString(R.string.app_url) + activity.getPackageName();

		// The cancelled share must post nothing, which is why exactly one post is expected after
		// the send.
		share(image.getPath(), "こんにちは", R.id.sns_dialog_cancel);
		share(image.getPath(), "こんにちは", R.id.sns_dialog_send);
		TestSupport.waitFor(() -> TestSupport.gameCallbacks().contains("onTWSendComplete()"));
		assertEquals(1, twitterApi.posts.size());
		// The posted text is the typed message followed by the store URL, and mediaBytes 5 matches
		// the five bytes written to the image.
		assertEquals("こんにちは" + storeUrl, twitterApi.posts.get(0).text);
		assertEquals(5, twitterApi.posts.get(0).mediaBytes);

		// 開けない画像は送信エラー
		share(image.getPath() + ".missing", "a", R.id.sns_dialog_send);
		// No wait is needed, because the missing file fails synchronously in onSNSDialogSend. This
		// gives the third callback, after the login success and the send complete.
		assertEquals("onTWSendError()", TestSupport.gameCallbacks().get(2));

		// 代役が断る投稿 (起動し直してトークンを知らない) も送信エラー
		twitterApi.stop();
		// The earlier posts list goes with the stopped instance, so the zero below counts only
		// this refused attempt.
		twitterApi = new TwitterApiStandIn(PORT, "ojisan");
		share(image.getPath(), "b", R.id.sns_dialog_send);
		TestSupport.waitFor(() -> TestSupport.gameCallbacks().size() == 4);
		assertEquals("onTWSendError()", TestSupport.gameCallbacks().get(3));
		assertEquals(0, twitterApi.posts.size());
	}
}
