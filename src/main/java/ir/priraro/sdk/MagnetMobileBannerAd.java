/*
 * Process-wide banner loader: create keeps the first instance and swaps the shared context, load
 * fetches into the given container, and onAdReady posts the display onto that container's
 * main-thread queue.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.view.ViewGroup;

public class MagnetMobileBannerAd extends AdBase {
    private static MagnetMobileBannerAd instance;

    public static MagnetMobileBannerAd create(Context context) {
        if (instance == null)
            instance = new MagnetMobileBannerAd(context);

        AdBase.setContext(context);
        return instance;
    }

    private MagnetMobileBannerAd(Context context) {
        super(context, MagnetStepType.MobileBanner, true, false);
    }

    public void load(String adUnitId, ViewGroup container) {
        super.loadAd(adUnitId, container);
    }

    @Override
    void onAdReady() {
        container.post(new Runnable() {
            @Override
            public void run() {
                ClickHandler.INSTANCE.showAd(container, getImpressionDetail(), "0", appContext);
            }
        });
    }
}
