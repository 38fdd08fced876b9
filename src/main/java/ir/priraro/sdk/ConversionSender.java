package ir.priraro.sdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Posts one click conversion as JSON on its own thread. The reward ad is told whether the reward
 * succeeded when the conversion is a rewarded one.
 */
class ConversionSender implements Runnable {

	private MagnetConversion conversion;
	private String threadName;
	private Thread worker;
	private Context context;

	ConversionSender(ImpressionRequest request, ImpressionDetail impressionDetail,
			long displayTime, long conversionTime, int stepId, Context context) {
		conversion = new MagnetConversion(request, impressionDetail, displayTime,
				conversionTime, stepId);
		threadName = "send click infos";
		this.context = context;
	}

	public void run() {
		HttpURLConnection urlConnection = null;
		MagnetRewardAd rewardAd = conversion.ImpressionRequest.isRewarded ? MagnetRewardAd.getInstance() : null;
		try {
			URL url = new URL(
					AdConfig.serverUrl + "/api/ads/v1/android/conversion");
			if (SdkUtils.isNetworkAvailable(context)) {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type",
						"application/json");

				Gson gson = new Gson();
				// getBytes uses the platform charset, which is UTF-8 on Android.
				String json = gson.toJson(conversion);
				OutputStream os = urlConnection.getOutputStream();
				os.write(json.getBytes());
				os.flush();
				int code = urlConnection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// The success body is read only for a rewarded conversion. Otherwise a 200
					// response is just ignored.
					if (null != rewardAd) {
						InputStream in = urlConnection.getInputStream();
						if (null == in) {
							throw new IOException();
						}
						InputStreamReader isr = new InputStreamReader(in);
						ConversionDetail conversionDetail = gson.fromJson(
								isr, ConversionDetail.class);
						rewardAd.notifyRewardSuccess(conversionDetail.getVerificationToken(), conversionDetail.getTrackingId());
					}
				} else {
					// The catch below tells the reward ad of the failure.
					throw new IOException("Failed : HTTP error code : "
							+ urlConnection.getResponseCode());
				}
			}
		} catch (MalformedURLException e) {
			Logger.logError(e);
		} catch (Exception e) {
			Logger.logError(e);
			if (null != rewardAd) {
				rewardAd.notifyRewardFail();
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Later calls do nothing, so one sender posts at most once.
	 */
	void start() {
		if (worker == null) {
			worker = new Thread(this, threadName);
			worker.start();
		}
	}
}
