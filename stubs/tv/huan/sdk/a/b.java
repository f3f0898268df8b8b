package tv.huan.sdk.a;

import android.content.Context;

/**
 * Stand-in for the TV pay SDK's device service (the SDK is not available here): a() gives the
 * device information whose a() is the order-number prefix.
 */
public class b {
	private final Context context;

	public b(Context context, int type, String key) {
		this.context = context;
	}

	public a a() {
		return new a(context.getPackageName());
	}
}
