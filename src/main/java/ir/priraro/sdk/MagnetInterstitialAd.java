/*
 * Process-wide interstitial loader: create keeps one instance and swaps the shared context, load
 * fetches without a container, and show displays the ad only after onAdReady has marked it ready.
 */
package ir.priraro.sdk;

import android.app.Activity;
import android.content.Context;

public class MagnetInterstitialAd extends AdBase {
    private static MagnetInterstitialAd instance;
    protected boolean adReady = false;

    public static MagnetInterstitialAd create(Activity context) {
        if (instance == null)
            instance = new MagnetInterstitialAd(context, false);

        AdBase.setContext(context);
        return instance;
    }

    protected MagnetInterstitialAd(Context context, boolean hasReward) {
        super(context, MagnetStepType.Interstitial, false, hasReward);
    }

    public void load(String adUnitId) {
        super.loadAd(adUnitId, null);
    }

    @Override
    void onAdReady() {
        this.adReady = true;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void show() {
        // Before readiness this does nothing. The context must be an Activity, as create requires,
        // to reach its UI thread, and display starts at step key "0".
        if (isAdReady()) {
            ((Activity)appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClickHandler.INSTANCE.showAd(container, getImpressionDetail(), "0", appContext);
                }
            });
        }
    }
}
