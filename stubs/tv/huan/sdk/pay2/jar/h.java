package tv.huan.sdk.pay2.jar;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the TV pay SDK's payment service (the SDK and its billing server are not available
 * here). Every payment answers unpaid, before a() returns, as the game's callbacks expect; only a
 * test's own call of answerPaid makes it answer paid.
 */
public class h {
	private static boolean paid = false;

	public static h a(Context context, Handler handler) {
		return new h();
	}

	/** For tests only: whether later payments go through. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Pays for the request (name=value pairs joined by '&') and answers the callback. */
	public void a(String request, g callback) {
		callback.a(paid ? 1 : 0, paid ? "paid" : "not paid");
	}
}
