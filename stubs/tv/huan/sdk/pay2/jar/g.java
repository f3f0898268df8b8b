package tv.huan.sdk.pay2.jar;

/**
 * Stand-in for the TV pay SDK's payment callback (the SDK itself is not available here).
 * code 1 means the payment went through.
 */
public interface g {
	void a(int code, String msg);
}
