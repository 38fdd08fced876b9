package ir.priraro.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Reward ad
 */
public class MagnetRewardAd extends MagnetInterstitialAd {
    private static MagnetRewardAd instance;

    /**
     * Like the interstitial's create, later calls reuse the first instance and only replace the
     * shared context.
     */
    public static MagnetRewardAd create(Activity context) {
        if (instance == null)
            instance = new MagnetRewardAd(context);
        AdBase.setContext(context);
        return instance;
    }

    /**
     * Returns null until create has run.
     */
    static MagnetRewardAd getInstance() {
        return instance;
    }

    private MagnetRewardAd(Context context) {
        super(context, true);
    }

    public void show(MagnetRewardListener listener) {
        // The listener is stored before showing. show does nothing if no ad is ready.
        super.setRewardListener(listener);
        super.show();
    }
}
