package ir.priraro.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

/**
 * Acts on one step of an impression according to its step type. An interstitial step caches the
 * impression and starts MagnetInterstitialActivity with the impression id and step key. A banner
 * or rectangle step replaces the given container's children with a view from AdViewFactory. A link
 * step opens a URL.
 */
class AdStepDisplayer {
	
	/**
	 * Shared by all ads; AdBase reads it to skip timed refetches while an interstitial is up.
	 */
	private static boolean interstitialShowing = false;
	static Object lock = new Object();

	public static boolean isInterstitialShowing() {
		return interstitialShowing;
	}

	public static void setInterstitialShowing(boolean interstitialShowing) {
		AdStepDisplayer.interstitialShowing = interstitialShowing;
	}

	static void show(ViewGroup viewGroup, ImpressionDetail impressionDetail,
			String stepKey, Context context) {
		if (null == impressionDetail) {
			return;
		}
		AdStep adStep = impressionDetail.getAdSteps().get(stepKey);
		MagnetStepType stepType = adStep.getStepType();
		switch (stepType) {
		case Interstitial:
			if (SdkUtils.isNetworkAvailable(context)) {
				try {

					// The check and the set happen together under the lock, so two concurrent
					// calls launch at most one interstitial.
					synchronized (lock) {
						if (!interstitialShowing) {
							ClickHandler.INSTANCE
									.cacheImpression(impressionDetail);
							Intent intent = new Intent(context,
									MagnetInterstitialActivity.class);
							intent.putExtra(
									"EXTRA_IMPRESSION_ID",
									impressionDetail.getImpressionId());
							intent.putExtra("EXTRA_ADSTEP_KEY",
									stepKey);
							setInterstitialShowing(true);
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {
					Logger.logError(e);
					// Reset here so that a failed launch does not leave later interstitials
					// blocked.
					setInterstitialShowing(false);
				}
			}
			break;
		case MobileBanner:
			// ClickHandler.openNextStep passes a null container, so banner and rectangle steps
			// reached that way add nothing.
			if (null != viewGroup) {
				viewGroup.removeAllViews();
				View v = AdViewFactory.createAdView(impressionDetail, stepKey,
						context);
				viewGroup.addView(v);
			}
			break;
		case MRect:
			if (null != viewGroup) {
				viewGroup.removeAllViews();
				View v = AdViewFactory.createAdView(impressionDetail, stepKey,
						context);
				viewGroup.addView(v);
			}
			break;
		case Url:
			try {
				Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(adStep.getTargetLink()));
				context.startActivity(openUrlIntent);
			} catch (Exception e) {
				Logger.logError(e);
			}
			break;
		case AppStorePageLink:
			try {
				// The target link is opened when the step's store package is installed; otherwise
				// the alternate URL is opened.
				String url = SdkUtils.isPackageInstalled(
						adStep.getAppStorePackageName(), context) ? adStep
						.getTargetLink() : adStep.getAlternateUrl();
				Intent openWebpageIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				context.startActivity(openWebpageIntent);
			} catch (Exception e) {
				Logger.logError(e);
			}
			break;
		default:
			break;
		}
	}

}
