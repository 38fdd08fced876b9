/*
 * onRewardSuccessful receives the accepted conversion's token and tracking id; onRewardFail
 * receives nothing.
 */
package ir.priraro.sdk;

/**
 * Told whether the server accepted the reward ad's conversion.
 */
public interface MagnetRewardListener {

	void onRewardSuccessful(String verificationToken, String trackingId);
	void onRewardFail();
}
