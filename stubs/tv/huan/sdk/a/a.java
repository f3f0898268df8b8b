package tv.huan.sdk.a;

/**
 * Stand-in for the TV pay SDK's device information (the SDK is not available here).
 */
public class a {
	private final String deviceId;

	a(String deviceId) {
		this.deviceId = deviceId;
	}

	/** The device id that prefixes order numbers. */
	public String a() {
		return deviceId;
	}
}
