/*
 * Process-wide MRect loader: create keeps the first instance and replaces the shared context on
 * each call. load sets width and height from the chosen size before loading into the caller's
 * container, and readiness posts the display to that container.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Use to create an MRect ad instance
 */
public class MagnetMRectAd extends AdBase {
    private static MagnetMRectAd instance;

    public static MagnetMRectAd create(Context context) {
        if (instance == null)
            instance = new MagnetMRectAd(context);
        AdBase.setContext(context);
        return instance;
    }

    private MagnetMRectAd(Context context) {
        super(context, MagnetStepType.MRect, true, false);
    }

    public void load(String adUnitId, ViewGroup container, MagnetMRectSize size) {
        // Size maps each enum value to a width and height pair.
        super.setWidth(MagnetMRectSize.Size.get(size).first);
        super.setHeight(MagnetMRectSize.Size.get(size).second);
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
