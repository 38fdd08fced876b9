/*
 * Callbacks for an ad load: success, or failure with a code and message.
 */
package ir.priraro.sdk;

public interface MagnetAdLoadListener {

	void onReceive();
	void onFail(int errorCode, String message);
}
