/*
 * Flattens an ImpressionRequest, with its nested device info and location, into one object of
 * plain fields. MagnetConversion uses it as the request part of a conversion.
 */
package ir.priraro.sdk;

class MagnetAdRequestObjectExtended implements Mappable {

	/**
	 * impressionRequest and its location must be non-null, since both are dereferenced without a
	 * check.
	 */
	MagnetAdRequestObjectExtended(ImpressionRequest impressionRequest) {
		NetworkType = impressionRequest.networkType;
		AdWidth = impressionRequest.adWidth;
		AdHeight = impressionRequest.adHeight;
		AdType = impressionRequest.adType;
		TestMode = impressionRequest.testMode;
		AdUnitId = impressionRequest.adUnitId;
		NetworkOperator = impressionRequest.networkOperator;
		TargetRestriction = impressionRequest.targetRestriction;

        isRewarded = impressionRequest.rewarded;
		Auid = impressionRequest.auid;
		AdvertiseId = impressionRequest.advertiseId;

		// With no device info, every device field keeps its default: zero for numbers, null for
		// strings.
		if (null != impressionRequest.deviceInfo) {
			Density = impressionRequest.deviceInfo.density;
			PxWidth = impressionRequest.deviceInfo.widthPx;
			PxHeight = impressionRequest.deviceInfo.heightPx;
			IMEI = impressionRequest.deviceInfo.imei;
			DeviceId = impressionRequest.deviceInfo.deviceId;
			DeviceModel = impressionRequest.deviceInfo.deviceModel;
			AndroidApiLevel = impressionRequest.deviceInfo.apiLevel;
			PackageName = impressionRequest.deviceInfo.packageName;
			PsuedoId = impressionRequest.deviceInfo.pseudoId;
			MagnetVersion = impressionRequest.deviceInfo.magnetVersion;
			AppVersion = impressionRequest.deviceInfo.appVersion;
			UUID = impressionRequest.deviceInfo.uuid;
		}
		if (null != impressionRequest.location.first
				&& null != impressionRequest.location.first) {
			// longitude is taken from location.first and latitude from location.second.
			longitude = impressionRequest.location.first;
			latitude = impressionRequest.location.second;
		}
	}

	final int NetworkType;
	final int AdWidth;
	final int AdHeight;
	final boolean TestMode;
	String AdUnitId;
	float Density;
	float PxWidth;
	float PxHeight;
	Double longitude;
	Double latitude;
	String NetworkOperator;
	String IMEI;
	String DeviceId;
	String DeviceModel;
	int AndroidApiLevel;
	int MagnetVersion;
	int AppVersion;
	String PackageName;
	String PsuedoId;

	MagnetStepType AdType;
	TargetRestriction TargetRestriction;
	String UUID;

    /**
     * Field initializers run before the constructor body, so the value copied from
     * impressionRequest.rewarded always replaces this false.
     */
    boolean isRewarded = false;
	String Auid;
	String AdvertiseId;
}
