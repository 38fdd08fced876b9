/*
 * Shows an image or HTML step of an impression in a WebView, either sized from the step's file or
 * filling the parent. The constructor records display time, picks the file, configures the
 * WebView, and sets up unlock timing and touch handling. The factory then calls loadPage or
 * loadImage, and each attaches its own client. In an interstitial host the listener gets unlock
 * and page-finished callbacks; other hosts only fade in. release clears the listener, so pending
 * tasks skip their callbacks.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;

class HtmlAdView extends WebView implements AdContentView {
    String url;
    AdEventListener listener;
    int adWidth, adHeight;
    AdStep adStep;
    Context context;
    long touchDownTime;
    long clickThreshold = 200;
    boolean loaded = false;
    AbstractAdPlaceholder bridge;
    long unlockTimeout;
    long unlockGlobalTimeout;

    HtmlAdView(ImpressionDetail impressionDetail, String adStepName, Context c) {
        super(c);

        adStep = impressionDetail.getAdSteps().get(adStepName);
        adStep.setDisplayTime(SdkUtils.currentTimeSeconds());

        int variantIndex = 0;

        // With several files, the one matching the current orientation is used
        if (adStep.getFiles().size() > 1) {
            // Configuration orientation is 1 for portrait and 2 for landscape, so portrait uses
            // file 0 and landscape uses file 1.
            variantIndex = c.getResources().getConfiguration().orientation - 1;
        }

        unlockTimeout = adStep.getUnlockTimeout();
        unlockGlobalTimeout = adStep.getUnlockGlobalTimeout();
        context = c;
        url = adStep.getFiles().get(variantIndex).getUrl();
        FrameLayout.LayoutParams params;
        if (adStep.isFullScreen()) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);

        } else {
            adWidth = adStep.getFiles().get(variantIndex).getSize().getWidth();
            adHeight = adStep.getFiles().get(variantIndex).getSize().getHeight();
            // File sizes are in dp and are scaled by density. Example: 320 by 50 at density 2
            // gives 640 by 100 px.
            params = new FrameLayout.LayoutParams((int) (adWidth * c.getResources().getDisplayMetrics().density), (int) (adHeight * c.getResources().getDisplayMetrics().density));
        }

        params.gravity = Gravity.CENTER;

        this.setLayoutParams(params);
        this.setPadding(AdConfig.closeButtonSizeDp, AdConfig.closeButtonMarginDp, AdConfig.iconSizeDp, AdConfig.paddingDp);
        this.setBackgroundColor(0x00000000);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLoadWithOverviewMode(false);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setUseWideViewPort(false);
        this.getSettings().setSupportMultipleWindows(false);
        this.getSettings().setDefaultTextEncodingName("utf-8");

        // In an interstitial host, the unlock callback fires after unlockGlobalTimeout whether or
        // not the page has loaded.
        if (isInterstitial()) {
            (new Handler()).postDelayed(new HtmlCloseTask(this), unlockGlobalTimeout);
        } else {
            fadeIn();
        }

        // Interstitials register the click handler only when the step sends on click; other hosts
        // always register it.
        if (isInterstitial()) {
            if (adStep.getSendOn().equals(MagnetSendOnPolicy.onClick)) {
                setTouchHandler(impressionDetail, adStepName, c);
            }
        } else {
            setTouchHandler(impressionDetail, adStepName, c);
        }
    }

    private void setTouchHandler(ImpressionDetail impressionDetail, String adStepName, Context c) {
        setOnTouchListener(new HtmlTouchListener(this, impressionDetail, adStepName, c));
    }

    void loadPage() {
        this.loadUrl(url);

        this.getSettings().setAppCacheEnabled(false);
        this.setVisibility(View.VISIBLE);

        this.setWebChromeClient(new HtmlChromeClient(this));
        this.setWebViewClient(new HtmlWebViewClient(this));
        this.addJavascriptInterface(bridge, "Magnet");
    }

    void loadImage() {
        //Display
        String customHtml = "<html><body style=\"background:url('" + url + "') no-repeat; background-size:100% auto; \"></body></html>";
        this.loadDataWithBaseURL(null, customHtml, "text/html", "utf-8", null);
        this.setVisibility(View.VISIBLE);

        this.setWebViewClient(new ImageWebViewClient(this));
    }

    @Override
    public void setEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    // The interstitial activity's toString() starts with its class name
    final boolean isInterstitial() {
        return context.toString().startsWith(MagnetInterstitialActivity.class.getCanonicalName());
    }

    @Override
    public void release() {
        // After release, HtmlCloseTask and the page-finished tasks find a null listener and do
        // nothing.
        bridge = null;
        listener = null;
    }

    private void fadeIn() {
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1500);
        setAnimation(anim);
    }
}
