package ir.priraro.sdk;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs one impression fetch for an AdBase off the main thread. It reads the ad's unit id, type,
 * size and rewarded flag, and it passes a listener that hands the result back to the same AdBase.
 */
class ImpressionFetchTask extends AsyncTask<String, Void, Void> {

	AdBase adBase;
	/**
	 * The callbacks run on the thread that calls them, such as this task's worker or a download
	 * callback, and not on the main thread.
	 */
	volatile ImpressionListener callback;

	ImpressionFetchTask(AdBase adBase) {
		this.adBase = adBase;
		callback = new ImpressionListener() {

			@Override
			public void onImpression(ImpressionDetail impressionDetail) {
				ImpressionFetchTask.this.adBase.onImpressionReady(impressionDetail);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.e("MagnetAdProvider", "download failed");
				ImpressionFetchTask.this.adBase.notifyLoadFailed(errorCode, errorMessage);
			}
		};
	}

	protected Void doInBackground(String... args) {
		// The width and height ints are boxed into the Integer parameters.
		ImpressionSender.sendImpression(adBase.getStepType(),
									adBase.getAdUnitId(), adBase.getContext(),
									callback, adBase.getWidth(),
									adBase.getHeight(), adBase.isRewarded());
		
		return null;
	}
}
