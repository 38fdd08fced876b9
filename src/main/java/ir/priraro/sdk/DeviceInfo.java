/*
 * Gathers identifiers, app details and screen metrics for the device at construction time. It
 * turns them into query-string parameters for impression requests. ImpressionRequest.toParams
 * appends the result after its own parameters.
 */
package ir.priraro.sdk;

import android.Manifest;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

class DeviceInfo {
	String imei;
	String deviceId;
	String pseudoId;
	String deviceModel;
	int apiLevel;
	String packageName;
	int magnetVersion;
	int appVersion;
	float density;
	float widthPx;
	float heightPx;
	String uuid;

	/**
	 * Returns an empty string when building the query throws, so the caller still appends
	 * something after its "&".
	 */
	String toParams() {
		String params = "";
		try {
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("IMEI", imei);
			fields.put("DeviceId", deviceId);
			// The key spelling is left as the server expects it.
			fields.put("PsuedoId", pseudoId);
			fields.put("DeviceModel", deviceModel);
			fields.put("AndroidApiLevel", apiLevel + "");
			fields.put("PackageName", packageName);
			fields.put("MagnetVersion", magnetVersion + "");
			fields.put("AppVersion", appVersion + "");
			fields.put("Density", density + "");
			fields.put("PxWidth", widthPx + "");
			fields.put("PxHeight", heightPx + "");
			// Concatenating with "" turns a null uuid into the text "null".
			fields.put("UUID", uuid + "");
			QueryStringBuilder queryStringBuilder = new QueryStringBuilder(
					fields);
			params = queryStringBuilder.toQueryString();
		} catch (Exception e) {
			Logger.logError(e);
		}
		return params;
	}

	DeviceInfo(Context context) {
		if (SdkUtils.hasPermission(context,
				Manifest.permission.READ_PHONE_STATE)) {
			this.imei = SdkUtils.getDeviceId(context);
		}
		this.deviceId = SdkUtils.getAndroidId(context);
		this.deviceModel = SdkUtils.getDeviceModel();
		this.apiLevel = SdkUtils.getSdkVersion();
		this.packageName = SdkUtils.getAppPackageName(context);
		this.appVersion = SdkUtils.getAppVersionCode(context);
		pseudoId = SdkUtils.generateDeviceId();
		uuid = SdkUtils.generateUuid(imei, deviceId, pseudoId);
		readDisplayMetrics(context);
		// The SDK version sent to the server is fixed at 2 here.
		this.magnetVersion = 2;
	}

	private void readDisplayMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.density = metrics.density;
		// The pixel counts are ints widened into float fields, so the query shows them with a
		// decimal part.
		this.widthPx = metrics.widthPixels;
		this.heightPx = metrics.heightPixels;
	}
}
