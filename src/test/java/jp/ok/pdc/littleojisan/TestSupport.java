/*
 * Test helpers for waiting on work done on other threads and for reading what was logged under a
 * tag, including the callbacks recorded for the game.
 */
package jp.ok.pdc.littleojisan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * テストの助け: 別スレッドの処理を待つことと、ゲームのネイティブ側の代役が受けたコールバック
 */
public class TestSupport {

	// 条件が満たされるまでメインスレッドを回す (最大10秒)
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds with a 10 ms sleep each, about ten seconds plus idling time, before
		// the test fails.
		for (int i = 0; i < 1000; i++) {
			// Idling before each check runs messages that background threads posted to the main
			// looper, which is often what makes the condition true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	// ネイティブ側の代役が受けたコールバック ("onTWLoginSuccess(name)" など)
	public static List<String> gameCallbacks() {
		return logs("game");
	}

	// タグごとのログ (代役が何を頼まれたか)
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		// Messages come back in logging order, so tests can check positions as well as contents.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
