package ir.priraro.sdk;

import android.content.Context;
import android.util.Pair;

/**
 * Collects request values for an ImpressionRequest. The constructor reads device, network,
 * location, test mode and settings state at the moment it runs. Only the ad size can be changed
 * afterwards, through chained setters.
 */
class ImpressionRequestBuilder {
	String adUnitId;
	DeviceInfo deviceInfo;
	int networkType;
	String networkOperator;
	boolean testMode;
	Pair<Double, Double> location;
	boolean rewarded;
	MagnetStepType adType;
	TargetRestriction targetRestriction;
	String auid;
	String advertiseId;
	int adHeight;
	int adWidth;

	ImpressionRequestBuilder(Context context, String adUnitId,
			MagnetStepType adType, boolean rewarded) {
		this.adUnitId = adUnitId;
		deviceInfo = new DeviceInfo(context);
		networkType = SdkUtils.getNetworkType(context);
		networkOperator = SdkUtils.getSimOperator(context);
		location = SdkUtils.getLocation(context);
		// TestMode is taken from AdConfig.testMode.
		testMode = AdConfig.testMode;
		this.adType = adType;
		this.rewarded = rewarded;
		auid = SdkUtils.getUid(context);
		advertiseId = SdkUtils.getAdvertiseKey(context);
		// Requires MagnetSDK settings to be available when a request is built.
		targetRestriction = MagnetSDK.getSettings().getTargetRestriction();
		// Requests built without the setters, such as click reports, carry a size of 0 x 0.
		adHeight = 0;
		adWidth = 0;
	}

	ImpressionRequestBuilder setAdWidth(int adWidth) {
		this.adWidth = adWidth;
		return this;
	}

	ImpressionRequestBuilder setAdHeight(int adHeight) {
		this.adHeight = adHeight;
		return this;
	}

	ImpressionRequest build() {
		return new ImpressionRequest(this);
	}
}
