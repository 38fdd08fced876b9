package ir.priraro.sdk;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one impression or click request's values, copied from an ImpressionRequestBuilder, and
 * serializes them into query parameters. The device parameters come last.
 */
class ImpressionRequest {
	final String adUnitId;
	final DeviceInfo deviceInfo;
	final int networkType;
	final String networkOperator;
	final boolean testMode;
	final String auid;
	final String advertiseId;
	final int adHeight;
	final int adWidth;
	final Pair<Double, Double> location;
	final MagnetStepType adType;
	final TargetRestriction targetRestriction;
	final boolean rewarded;

	ImpressionRequest(ImpressionRequestBuilder builder) {
		adUnitId = builder.adUnitId;
		deviceInfo = builder.deviceInfo;
		networkType = builder.networkType;
		networkOperator = builder.networkOperator;
		location = builder.location;
		testMode = builder.testMode;
		adType = builder.adType;
		rewarded = builder.rewarded;
		auid = builder.auid;
		advertiseId = builder.advertiseId;
		adWidth = builder.adWidth;
		adHeight = builder.adHeight;
		targetRestriction = builder.targetRestriction;
	}

	/**
	 * The result is this request's query, then "&", then the device query. If anything here
	 * throws, such as a null location, only "&" and the device part remain.
	 */
	String toParams() {
		String params = "";
		try {
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("AdUnitId", adUnitId);
			fields.put("NetworkType", networkType + "");
			fields.put("TestMode", testMode + "");
			fields.put("Auid", auid + "");
			fields.put("AdvertiseId", advertiseId + "");
			fields.put("NetworkOperator", networkOperator);
			// Concatenation gives the enum's text, or "null" when adType is null; the same holds
			// for TargetRestriction below.
			fields.put("AdType", adType + "");
			fields.put("IsRewarded", rewarded + "");
			fields.put("AdWidth", adWidth + "");
			fields.put("AdHeight", adHeight + "");
			// location.first is sent as Longtitude and location.second as Latitude.
			fields.put("Longtitude", location.first + "");
			fields.put("Latitude", location.second + "");
			fields.put("TargetRestriction", targetRestriction + "");
			QueryStringBuilder queryStringBuilder = new QueryStringBuilder(
					fields);
			params += queryStringBuilder.toQueryString();
		} catch (Exception e) {
			Logger.logError(e);
		}
		return params + "&" + deviceInfo.toParams();
	}
}
