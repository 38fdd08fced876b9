package ir.priraro.sdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends impression requests and click reports to the ad server. sendImpression builds a sized
 * request and makes a blocking GET on the caller's thread. It parses the JSON reply into an
 * ImpressionDetail and answers through the listener. For a video interstitial, it first downloads
 * the first file of step "0". sendClick builds an unsized request and hands it to a
 * ConversionSender, which posts on its own thread.
 */
class ImpressionSender {
	
	static void sendImpression(MagnetStepType adType, String adUnitId,
			Context context, ImpressionListener listener, Integer adWidth,
			Integer adHeight, boolean rewarded) {
		ImpressionRequestBuilder builder = new ImpressionRequestBuilder(
				context, adUnitId, adType, rewarded);
		// Unboxing a null width or height here would throw before any request is made.
		ImpressionRequest request = builder.setAdWidth(adWidth)
				.setAdHeight(adHeight).build();
		doSendImpression(request, context, listener, rewarded);
	}

	private static void doSendImpression(ImpressionRequest request,
			Context context, ImpressionListener listener, final boolean rewarded) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(
					AdConfig.serverUrl + "/api/ads/v1/android/impression?"
							+ request.toParams());
			// Every failure, no network included, reaches the listener's onError.
			if (SdkUtils.isNetworkAvailable(context)) {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				// Only the connect timeout is set; reading the response uses the connection's
				// default.
				urlConnection.setConnectTimeout(20 * 1000);
				urlConnection.connect();

				int responseCode = urlConnection.getResponseCode();
				// The listener gets the HTTP error, and the method ends.
				if (HttpURLConnection.HTTP_OK != responseCode) {
					listener.onError(responseCode,
							urlConnection.getResponseMessage());
					return;
				}
				InputStream in = urlConnection.getInputStream();
				if (null == in) {
					throw new IOException();
				}
				Gson gson = new Gson();
				InputStreamReader isr = new InputStreamReader(in);
				final ImpressionDetail detail = gson.fromJson(isr,
						ImpressionDetail.class);
				if (rewarded) {
					// The rewarded flag comes from the request, not from the server reply, and is
					// stored on the detail for later click reports.
					detail.markRewarded();
				}
				Logger.logInfo("Magnet Client Log",
						"Steps size: " + detail.getAdSteps().size());
				// Only step "0" is checked, and only its first file is downloaded; the listener is
				// answered from the download callback, not here.
				if ((request.adType.equals(MagnetStepType.Interstitial))
						&& (detail.getAdSteps().get("0").getFormat() == MagnetFormats.Video)) {
					SdkUtils.downloadFile(context, detail.getAdSteps().get("0")
							.getFiles().get(0).getUrl(), detail.getAdSteps().get("0")
							.getFiles().get(0).getFileName(), new DownloadCallback() {

						@Override
						public void onSuccess() {
							listener.onImpression(detail);
						}

						@Override
						public void onFailure(int errorCode, String errorMessage) {
							listener.onError(errorCode, errorMessage);
						}
					});
				} else {
					listener.onImpression(detail);
				}
			} else {
				listener.onError(-1, "No network");
			}
		} catch (Exception e) {
			Logger.logError(e);
			// An exception thrown inside listener.onImpression on the direct path is also caught
			// here and reported to onError.
			listener.onError(-1, String.valueOf(e));
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	static void sendClick(MagnetStepType adType, String adUnitId,
			long displayTime, long conversionTime, ImpressionDetail detail,
			int stepId, Context context, boolean rewarded) {
		ImpressionRequestBuilder builder = new ImpressionRequestBuilder(
				context, adUnitId, adType, rewarded);
		// The builder's default size of 0 x 0 is kept.
		ImpressionRequest request = builder.build();
		ConversionSender sender = new ConversionSender(request, detail,
				displayTime, conversionTime, stepId, context);
		// Returns at once; the conversion is posted on the sender's own thread.
		sender.start();
	}
}
