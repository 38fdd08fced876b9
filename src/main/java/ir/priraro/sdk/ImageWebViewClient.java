/*
 * Handles page events for image steps, whose generated page holds the image as its background. If
 * loading fails, it hides the view. For interstitials, once the page finishes it marks conversion,
 * reports the view and schedules an unlock. Web links open externally.
 */
package ir.priraro.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ImageWebViewClient extends WebViewClient {

    final HtmlAdView owner;

    ImageWebViewClient(HtmlAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        view.setVisibility(View.GONE);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.owner.isInterstitial()) {
            // Conversion time is set here on page finish, not on a tap, and each finished load
            // repeats the report and the scheduling.
            this.owner.adStep.setConversionTime(SdkUtils.currentTimeSeconds());

            if (null != this.owner.listener) {
                this.owner.listener.onView();
            }

            (new Handler()).postDelayed(new ImagePageFinishedTask(this), this.owner.unlockTimeout);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Returning false for anything outside http and https keeps that address inside the
            // WebView.
            if (!url.startsWith("http")) {
                return false;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.owner.context.startActivity(browserIntent);

            // Any failure to launch the external activity is logged, and the address falls back to
            // loading in the WebView.
            return true;
        } catch (Exception ex) {
            Logger.logError(ex);
            return false;
        }
    }
}
