/*
 * Full-screen activity that shows one step of a cached impression, chosen by the impression id and
 * step key passed as intent extras and looked up through ClickHandler. On creation it requests the
 * step's orientation, then builds a black frame holding the ad view from AdViewFactory and a close
 * button that starts hidden. Events from the ad view go to handleAdEvent, which acts only on the
 * step's configured policy and either hands over to the next step or reports the click. Back and
 * the close button do nothing until the ad view reports an unlock, and each exit path releases the
 * ad view and clears AdStepDisplayer's interstitial flag.
 */
package ir.priraro.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;

public class MagnetInterstitialActivity extends Activity {
    View adView;
    String impressionId;
    String adStepKey;
    /**
     * Set to this activity by applyOrientation; createLayout and the close button read it, so it
     * must be assigned before they run.
     */
    Context context;
    Button closeButton;
    View contentView;
    /**
     * Blocks the back key and close button until the ad view's onUnlock callback clears it.
     */
    boolean locked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both extras must name an impression and step present in ClickHandler's cache, since the
        // lookups below dereference the results directly.
        impressionId = getIntent().getStringExtra("EXTRA_IMPRESSION_ID");
        adStepKey = getIntent().getStringExtra("EXTRA_ADSTEP_KEY");

        // Must run before createLayout, which builds its views with the context field that this
        // call assigns.
        applyOrientation();
        contentView = createLayout();
        setContentView(contentView);
    }

    private void applyOrientation() {
        final ImpressionDetail impressionDetail = ClickHandler.INSTANCE.getImpression(impressionId);
        final AdStep step = impressionDetail.getAdSteps().get(adStepKey);

        MagnetOrientation orientation = step.getOrientation();
        int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Portrait uses reverse portrait only when the device is upside down. Landscape uses
        // reverse landscape only at 270 degrees. None requests no orientation.
        switch (orientation) {
            case Portrait:
                if (rotation == Surface.ROTATION_180)
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Landscape:
                // Rotation constants run 0 to 3, so ROTATION_180, which is 2, is below
                // ROTATION_270's 3, and a device held at 180 degrees gets normal landscape.
                if (rotation < Surface.ROTATION_270)
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        context = this;
    }

    @Override
    public void onBackPressed() {
        if (locked)
            return;

        if (adView instanceof AdContentView) {
            AdContentView acv = (AdContentView) adView;
            acv.release();
        }
        // Clearing the reference keeps onDestroy from releasing the same view a second time.
        adView = null;
        contentView = null;

        AdStepDisplayer.setInterstitialShowing(false);

        super.onBackPressed();
    }

    /**
     * Builds the root frame with the ad view first and the close button on top, reading the
     * impressionId, adStepKey and context set earlier during onCreate.
     */
    View createLayout() {
        FrameLayout contentLayout = new FrameLayout(context);
        contentLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        contentLayout.removeAllViews();
        contentLayout.setClickable(true);

        contentLayout.setLayoutParams(layoutParams);

        final ImpressionDetail impressionDetail = ClickHandler.INSTANCE.getImpression(impressionId);

        adView = AdViewFactory.createAdView(impressionDetail, adStepKey, context);

        if (adView instanceof AdContentView) {
            AdContentView acv = (AdContentView) adView;
            // Each callback maps to one send-on policy; handleAdEvent decides whether that policy
            // is the one configured for this step.
            acv.setEventListener(new AdEventListener() {
                @Override
                public void onView() {
                    handleAdEvent(impressionDetail, MagnetSendOnPolicy.onView);
                }

                @Override
                public void onLoad() {
                    handleAdEvent(impressionDetail, MagnetSendOnPolicy.onLoad);
                }

                @Override
                public void onUnlock() {
                    // Unlocking before showing the button lets its first tap close the ad;
                    // closeButton is assigned when createCloseButton runs further down in
                    // createLayout.
                    unlock();
                    closeButton.setVisibility(View.VISIBLE);

                    handleAdEvent(impressionDetail, MagnetSendOnPolicy.onUnlock);
                }
            });
        }

        contentLayout.addView(adView);
        contentLayout.addView(createCloseButton(context));

        contentLayout.setVisibility(View.VISIBLE);

        return contentLayout;
    }

    /**
     * Acts only when the event matches the step's send-on policy, so a step set to onUnlock
     * ignores onView and onLoad. A match stamps the conversion time in seconds. If the impression
     * has another step, ClickHandler handles the click and this activity finishes so the next step
     * can show. On the last step the click is sent and the step marked clicked, and the activity
     * stays open unless the step is a video matched on view.
     */
    final void handleAdEvent(ImpressionDetail detail, MagnetSendOnPolicy onPolicy) {
        AdStep step = detail.getAdSteps().get(adStepKey);
        if (step.getSendOn().equals(onPolicy)) {
            step.setConversionTime(SdkUtils.currentTimeSeconds());
            if (detail.hasNextStep(adStepKey)) {
                AdStepDisplayer.setInterstitialShowing(false);
                ClickHandler.INSTANCE.handleClick(detail, adStepKey, context);
                finish();
            } else {
                ClickHandler.INSTANCE.sendClick(detail, adStepKey, context);
                step.setClicked(true);
                if (step.getFormat().equals(MagnetFormats.Video) && onPolicy.equals(MagnetSendOnPolicy.onView)) {
                    AdStepDisplayer.setInterstitialShowing(false);
                    finish();
                }
            }
        }
    }

    final void unlock() {
        locked = false;
    }

    private Button createCloseButton(final Context context) {
        if (null == closeButton) {
            closeButton = new Button(context);
            closeButton.setVisibility(View.INVISIBLE);
            // Size is 32 by 31 density-independent pixels, so at density 2.0 it is 64 by 62
            // pixels; the 20 pixel margins below are raw pixels and are not scaled.
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams((int) (32 * context.getResources().getDisplayMetrics().density),
                    (int) (31 * context.getResources().getDisplayMetrics().density));
            closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
            closeParams.setMargins(0, 20, 20, 0);
            closeButton.setLayoutParams(closeParams);

            StateListDrawable drawables = new StateListDrawable();

            // close.png is the image MagnetSDK.initialize downloads into the same Magnet folder;
            // when it is absent, a drawn red rounded button with a white X is used instead.
            if (new File(SdkUtils.getMagnetDir(this).toString() + "/" + "close.png").exists()) {
                Drawable d = Drawable.createFromPath(SdkUtils.getMagnetDir(this).toString() + "/" + "close.png");
                drawables.addState(new int[]{android.R.attr.state_pressed},
                        d);
                drawables.addState(new int[]{android.R.attr.state_focused},
                        d);
                drawables.addState(new int[]
                                {},
                        d);

            } else {

                GradientDrawable notPressedBackground = new GradientDrawable();
                notPressedBackground.mutate();
                notPressedBackground.setCornerRadius(30);
                notPressedBackground.setColor(Color.RED);

                GradientDrawable pressedBackground = new GradientDrawable();
                pressedBackground.mutate();
                pressedBackground.setCornerRadius(30);

                pressedBackground.setColor(Color.argb(255, 238, 118, 0));

                closeButton.setText("X");
                closeButton.setTypeface(null, Typeface.BOLD);
                closeButton.setTextColor(Color.WHITE);

                // StateListDrawable picks the first state set that matches, so the empty set goes
                // last as the default; only the pressed state turns orange.
                drawables.addState(new int[]{android.R.attr.state_pressed},
                        pressedBackground);
                drawables.addState(new int[]{android.R.attr.state_focused},
                        notPressedBackground);
                drawables.addState(new int[]
                                {},
                        notPressedBackground);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                closeButton.setBackgroundDrawable(drawables);
            } else {
                closeButton.setBackground(drawables);
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locked)
                        return;

                    if (adView instanceof AdContentView) {
                        AdContentView acv = (AdContentView) adView;
                        acv.release();
                    }
                    adView = null;
                    contentView = null;

                    AdStepDisplayer.setInterstitialShowing(false);

                    finish();
                }
            });

            return closeButton;
        }
        return closeButton;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView instanceof AdContentView) {
            AdContentView acv = (AdContentView) adView;
            acv.release();
        }
        adView = null;
        contentView = null;
    }
}
