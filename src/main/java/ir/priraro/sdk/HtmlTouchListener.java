/*
 * Turns short presses on an HTML ad view into clicks, recording the step's conversion time before
 * passing the click to ClickHandler.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

class HtmlTouchListener implements View.OnTouchListener {

    final HtmlAdView owner;
    final ImpressionDetail impressionDetail;
    final String adStepName;
    final Context context;

    HtmlTouchListener(HtmlAdView owner, ImpressionDetail impressionDetail, String adStepName, Context c) {
        this.owner = owner;
        this.impressionDetail = impressionDetail;
        this.adStepName = adStepName;
        this.context = c;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Logger.logInfo("Magnet Client Log", "Magnet adView touch detected.");

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The press start is stored on the view, so it survives between the separate down and
            // up calls.
            this.owner.touchDownTime = System.currentTimeMillis();
        }

        // A short press counts as a click
        if (event.getActionMasked() == MotionEvent.ACTION_UP &&
                (System.currentTimeMillis() - this.owner.touchDownTime) < this.owner.clickThreshold) {
            // Example with clickThreshold 200: a down followed by an up 150 ms later counts as a
            // click; an up after 250 ms does nothing.
            this.owner.adStep.setConversionTime(SdkUtils.currentTimeSeconds());
            ClickHandler.INSTANCE.handleClick(impressionDetail, adStepName, context);
        }

        // Every event is consumed, so the WebView itself never receives touches, scrolls or link
        // taps.
        return true;
    }
}
