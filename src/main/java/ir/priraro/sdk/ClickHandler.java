package ir.priraro.sdk;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Singleton that handles clicks on ad steps and keeps recently shown impressions by id. A click
 * first opens the following step, if there is one, through AdStepDisplayer. It then reports the
 * click once per step through ImpressionSender.sendClick. cacheLock guards the cache, which is
 * written by AdStepDisplayer before an interstitial starts and read back by id.
 */
enum ClickHandler {
    INSTANCE;

    private Map<String, ImpressionDetail> cache;
    static boolean initialized = false;
    Object cacheLock;
    boolean pending;

    ClickHandler() {
        cacheLock = new Object();
        pending = false;
        // Every access to this map goes through cacheLock.
        cache = new ImpressionCache(100);
    }

    void handleClick(ImpressionDetail impressionDetail, String stepKey, Context context) {
        Logger.logInfo("Magnet Client Log", "Handle click");
        // Without network, a click neither opens the next step nor reports anything.
        if (SdkUtils.isNetworkAvailable(context)) {
            AdStep adStep = impressionDetail.getAdSteps().get(stepKey);
            if (impressionDetail.hasNextStep(stepKey)) {
                // Step keys are read as consecutive integers: key "0" leads to key "1". A key that
                // is not numeric makes Integer.valueOf throw.
                int nextKey = Integer.valueOf(stepKey) + 1;
                openNextStep(impressionDetail, String.valueOf(nextKey), context);
            }
            // The clicked flag lives on the step inside the impression, so repeated clicks on the
            // same step send the click only once.
            if (!adStep.isClicked()) {
                sendClick(impressionDetail, stepKey, context);
                adStep.setClicked(true);
            }
        }
    }

    void openNextStep(ImpressionDetail impressionDetail, String stepKey,
                      Context context) {
        Log.d("Magnet Client Log", "Open next step");
        // A null container means only steps that need no container (interstitial and link types)
        // take effect.
        showAd(null, impressionDetail, stepKey, context);
    }

    void showAd(ViewGroup viewGroup,
                  ImpressionDetail impressionDetail, String stepKey, Context context) {
        if (null != impressionDetail) {
            AdStepDisplayer.show(viewGroup, impressionDetail, stepKey, context);
        }
    }

    void sendClick(ImpressionDetail impressionDetail, String stepKey, Context context) {
        Logger.logInfo("Magnet Client Log", "Send click");
        if (SdkUtils.isNetworkAvailable(context)) {
            String adUnitId = impressionDetail.getAdUnitId();
            boolean rewarded = impressionDetail.isRewarded();
            AdStep adStep = impressionDetail.getAdSteps().get(stepKey);
            int stepId = adStep.getId();
            MagnetStepType stepType = adStep.getStepType();
            long displayTime = adStep.getDisplayTime();
            long conversionTime = adStep.getConversionTime();
            // Nothing is sent unless the step asks for a conversion, even though the other values
            // are read first.
            if (impressionDetail.getAdSteps().get(stepKey)
                    .isSendConversion()) {
                ImpressionSender.sendClick(stepType, adUnitId, displayTime,
                        conversionTime, impressionDetail, stepId, context,
                        rewarded);
            }
        }
    }

    void cacheImpression(ImpressionDetail impressionDetail) {
        synchronized (cacheLock) {
            cache.put(impressionDetail.getImpressionId(), impressionDetail);
        }
    }

    /**
     * Scans the entries under the lock for an equal key; returns null when the id is absent.
     */
    ImpressionDetail getImpression(String impressionId) {
        ImpressionDetail result = null;
        synchronized (cacheLock) {
            for (Map.Entry<String, ImpressionDetail> entry : cache.entrySet()) {
                if (entry.getKey().equals(impressionId)) {
                    result = entry.getValue();
                    break;
                }
            }
        }
        return result;
    }
}
