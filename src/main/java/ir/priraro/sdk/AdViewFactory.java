/*
 * Builds the view for one named step of an impression, picking the view class from the step's
 * format and starting its content load before returning it.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.view.View;

class AdViewFactory {

    static View createAdView(ImpressionDetail impressionDetail, String adStepName, Context c) {
        AdStep adStep = impressionDetail.getAdSteps().get(adStepName);

        MagnetFormats format = adStep.getFormat();

        // Image and Html both use HtmlAdView. Image wraps the file in a generated page, while Html
        // loads the address directly. Any other format falls through to null.
        switch (format) {
            case Image: {
                HtmlAdView imageAdView = new HtmlAdView(impressionDetail, adStepName, c);
                imageAdView.loadImage();
                return imageAdView;
            }
            case Html: {
                HtmlAdView htmlAdView = new HtmlAdView(impressionDetail, adStepName, c);
                htmlAdView.loadPage();
                return htmlAdView;
            }
            case Video:
                return new VideoAdView(impressionDetail, adStepName, c);
        }

        return null;
    }
}
