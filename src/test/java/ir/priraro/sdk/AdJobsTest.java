/*
 * Exercises each SDK job through the calls an app makes, against the server that HostTestCase
 * provides. The jobs covered are initialize, settings, the refreshing banner, failures, MRect
 * sizing, the locked interstitial, video playback, reward outcomes and tap conversions. Each test
 * waits on visible effects, such as files, container children, recorded server requests and
 * Recorder events, rather than on internal state. The exceptions are the package-private fields
 * closeButton, adView and progressView. Ad timers are moved forward with idleFor, while tap sleeps
 * on the real clock.
 */
package ir.priraro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One test a job, through the public calls an app makes.
 */
public class AdJobsTest extends HostTestCase {

    @Test
    public void initializeStoresAUidTrimsTheCacheAndFetchesTheCloseButton() throws Exception {
        // A file dated 25 hours back in the external cache is expected to be gone after
        // initialize.
        File stale = new File(activity.getExternalCacheDir(), "stale");
        assertTrue(stale.createNewFile());
        stale.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        MagnetSDK.initialize(activity);
        String uid = SdkUtils.getUid(activity);
        // The uid is a 36-character string, and calling ensureUid again leaves it unchanged.
        assertEquals(36, uid.length());
        assertFalse(stale.exists());
        SdkUtils.ensureUid(activity);
        assertEquals(uid, SdkUtils.getUid(activity));
        final File close = new File(SdkUtils.getMagnetDir(activity), "close.png");
        waitFor("close.png", () -> close.exists());

        MagnetInterstitialAd ad = MagnetInterstitialAd.create(activity);
        ad.load("interstitial-unit");
        waitFor("the interstitial", () -> ad.isAdReady());
        ad.show();
        MagnetInterstitialActivity shown = startedInterstitial();
        // The downloaded close.png becomes the close button's background image, and the button
        // then shows no text.
        assertTrue(shown.closeButton.getBackground().getCurrent() instanceof BitmapDrawable);
        assertEquals("", shown.closeButton.getText().toString());
    }

    @Test
    public void initializeWithoutExternalStorageKeepsItsFilesInside() throws Exception {
        // Both external directories report null, as on unmounted storage, so the Magnet folder is
        // expected under getFilesDir instead.
        Context unmounted = new ContextWrapper(activity) {
            public File getExternalCacheDir() {
                return null;
            }

            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        MagnetSDK.initialize(unmounted);
        final File close = new File(activity.getFilesDir(), "Magnet/close.png");
        waitFor("close.png", () -> close.exists());
    }

    @Test
    public void settingsReachTheNextImpressionRequest() throws Exception {
        // The settings are read when the next request is built, and the server records them as the
        // strings "true" and "InApp".
        MagnetSDK.getSettings().setTestMode(true);
        MagnetSDK.getSettings().setTargetRestriction(TargetRestriction.InApp);
        MagnetMobileBannerAd.create(activity).load("banner-unit", container);
        waitFor("the request", () -> server.lastImpression("banner-unit") != null);
        Map<String, String> request = server.lastImpression("banner-unit");
        assertEquals("true", request.get("TestMode"));
        assertEquals("InApp", request.get("TargetRestriction"));
    }

    @Test
    public void bannerShowsInItsContainerAndRefreshes() throws Exception {
        Recorder recorder = new Recorder();
        MagnetMobileBannerAd banner = MagnetMobileBannerAd.create(activity);
        banner.setAdLoadListener(recorder);
        banner.load("banner-unit", container);
        waitFor("the banner", () -> container.getChildCount() == 1);
        assertEquals("[receive]", recorder.events.toString());
        assertTrue(container.getChildAt(0) instanceof HtmlAdView);
        assertEquals("MobileBanner", server.lastImpression("banner-unit").get("AdType"));
        // A refresh shows up as a second impression request and a second Recorder event.
        waitFor("a refresh", () -> server.impressions.size() >= 2 && recorder.events.size() >= 2);
        // Its activity closed, the banner's refresh timer ends.
        activity.finish();
        waitFor("the refresh to end with its activity", () -> cancelled(impressionTimer(banner)));
    }

    @Test
    public void unknownUnitFailsWithTheServersCode() throws Exception {
        Recorder recorder = new Recorder();
        MagnetMobileBannerAd banner = MagnetMobileBannerAd.create(activity);
        banner.setAdLoadListener(recorder);
        banner.load("no-such-unit", container);
        waitFor("the failure", () -> !recorder.events.isEmpty());
        // The server's 404 status and message reach onFail, and nothing is added to the container.
        assertEquals("[fail 404 Not Found]", recorder.events.toString());
        assertEquals(0, container.getChildCount());

        // A portal's page instead of JSON, then no server: each fails, and the next load still goes out.
        for (String url : new String[]{server.baseUrl + "/cdn/portal.html?", closedUrl()}) {
            AdConfig.serverUrl = url;
            int before = recorder.events.size();
            banner.load("banner-unit", container);
            waitFor("the failure", () -> recorder.events.size() == before + 1);
            // Failures that have no HTTP status use code -1.
            assertTrue(recorder.events.get(before).startsWith("fail -1 "));
        }
        // Restores the server URL before the network case, so only the missing network can cause
        // the failure.
        AdConfig.serverUrl = server.baseUrl;
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the fourth event is the failure "No network" with code -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        banner.load("banner-unit", container);
        waitFor("the failure", () -> recorder.events.size() == 4);
        assertEquals("fail -1 No network", recorder.events.get(3));
        // Once the network is restored, the same banner object loads again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        banner.load("banner-unit", container);
        waitFor("the banner", () -> container.getChildCount() == 1);
    }

    @Test
    public void mrectAsksForItsSizeAndShowsInItsContainer() throws Exception {
        MagnetMRectAd.create(activity).load("mrect-unit", container, MagnetMRectSize.SIZE_300_250);
        waitFor("the MRect", () -> container.getChildCount() == 1);
        Map<String, String> request = server.lastImpression("mrect-unit");
        assertEquals("MRect", request.get("AdType"));
        // SIZE_300_250 reaches the request as AdWidth 300 and AdHeight 250, and the view's
        // adHeight is 250.
        assertEquals("300", request.get("AdWidth"));
        assertEquals("250", request.get("AdHeight"));
        assertEquals(250, ((HtmlAdView) container.getChildAt(0)).adHeight);
    }

    @Test
    public void interstitialShowsLockedUntilItsUnlockTimeout() throws Exception {
        MagnetInterstitialAd ad = MagnetInterstitialAd.create(activity);
        ad.load("interstitial-unit");
        waitFor("the interstitial", () -> ad.isAdReady());
        ad.show();
        MagnetInterstitialActivity shown = startedInterstitial();
        assertTrue(AdStepDisplayer.isInterstitialShowing());
        // While the ad is locked, both back and the close button are ignored, and the button stays
        // INVISIBLE.
        shown.onBackPressed();
        shown.closeButton.performClick();
        assertFalse(shown.isFinishing());
        assertEquals(View.INVISIBLE, shown.closeButton.getVisibility());
        HtmlAdView page = (HtmlAdView) shown.adView;
        // A new-window request from an unknown hit type is refused: onCreateWindow returns false.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, false, null));
        // After the unlock timeout the button shows; one click then finishes the activity, and
        // isInterstitialShowing turns false.
        idleFor(standin.AdServer.UNLOCK_TIMEOUT_MS);
        assertEquals(View.VISIBLE, shown.closeButton.getVisibility());
        shown.closeButton.performClick();
        assertTrue(shown.isFinishing());
        assertFalse(AdStepDisplayer.isInterstitialShowing());
    }

    @Test
    public void videoInterstitialPlaysTheDownloadedFileAndClosesAtItsEnd() throws Exception {
        final File video = new File(SdkUtils.getMagnetDir(activity), "video.mp4");
        final boolean[] downloadedFirst = new boolean[1];
        MagnetInterstitialAd ad = MagnetInterstitialAd.create(activity);
        // onReceive is overridden to record whether the video file already exists when the load is
        // reported.
        ad.setAdLoadListener(new Recorder() {
            public void onReceive() {
                downloadedFirst[0] = video.exists();
            }
        });
        ad.load("video-unit");
        waitFor("the video interstitial", () -> ad.isAdReady());
        waitFor("onReceive", () -> downloadedFirst[0]);
        ad.show();
        MagnetInterstitialActivity shown = startedInterstitial();
        VideoAdView view = (VideoAdView) shown.adView;
        assertEquals(video.getPath(), shadowOf(view.videoView).getVideoURIString());

        // The shadow media player is told that the file lasts 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf(view.videoView).getOnPreparedListener().onPrepared(player);
        idleFor(1000);
        // Halfway through the 2000 ms video, the progress angle must lie between 150 and 200.
        assertTrue(view.progressView.angle > 150 && view.progressView.angle < 200);
        assertFalse(shown.isFinishing());
        // A second onPrepared restarts the count. 2100 ms after the first prepare the activity is
        // still open; only 2100 ms after the second, past the 2000 ms length, does it finish.
        shadowOf(view.videoView).getOnPreparedListener().onPrepared(player);
        idleFor(1100);
        assertFalse(shown.isFinishing());
        idleFor(1000);
        assertTrue(shown.isFinishing());
        // The video's end posts exactly one conversion.
        waitFor("the conversion", () -> server.conversions.size() == 1);
    }

    @Test
    public void rewardReportsTheConversionsReplyOrItsRefusal() throws Exception {
        Recorder recorder = new Recorder();
        // Created first from an activity since closed, then from this one; the last conversion finds no server.
        MagnetRewardAd.create(Robolectric.buildActivity(Activity.class).setup().get());
        MagnetRewardAd ad = MagnetRewardAd.create(activity);
        // create returns an instance whose context is the latest activity, not the closed one.
        assertSame(activity, ad.getContext());
        ad.setAdLoadListener(recorder);
        // Each round adds two events: the receive and the outcome. The server URL is switched
        // after the load and before show, so only the conversion uses it; in the third round the
        // conversion goes to a closed address and fails.
        for (String[] unitAndServer : new String[][]{{"reward-unit", server.baseUrl},
                {"refused-reward-unit", server.baseUrl}, {"reward-unit", closedUrl()}}) {
            int before = recorder.events.size();
            ad.load(unitAndServer[0]);
            waitFor("the reward ad", () -> recorder.events.size() == before + 1);
            AdConfig.serverUrl = unitAndServer[1];
            ad.show(recorder);
            unlockStartedInterstitial();
            waitFor("the reward's outcome", () -> recorder.events.size() == before + 2);
        }
        // The accepted reward's token and tracking id are expected as "token-" and "tracking-",
        // each followed by the first conversion's impression id and "-1".
        String made = server.conversions.get(0).getAsJsonObject("ImpressionDetail").get("ImpressionId").getAsString() + "-1";
        assertEquals(Arrays.asList("receive", "reward token-" + made + " tracking-" + made, "receive", "reward failed",
                "receive", "reward failed"), recorder.events);
    }

    @Test
    public void tapOnABannerOpensTheNextStepAndPostsTheDevicesConversion() throws Exception {
        Recorder rewards = new Recorder();
        MagnetRewardAd.create(activity).setRewardListener(rewards);  // a banner's conversion decides no reward
        MagnetMobileBannerAd.create(activity).load("banner-unit", container);
        waitFor("the banner", () -> container.getChildCount() == 1);
        // A tap with no press time opens the step's landing page with ACTION_VIEW.
        tap(container.getChildAt(0), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl + "/landing/banner-unit", opened.getDataString());
        waitFor("the conversion", () -> server.conversions.size() == 1);
        JsonObject conversion = server.conversions.get(0);
        // The conversion names step 1 and carries the device's details: API level 35, a positive
        // pixel width and a 36-character PsuedoId.
        assertEquals(1, conversion.get("StepId").getAsInt());
        JsonObject request = conversion.getAsJsonObject("ImpressionRequest");
        assertEquals(35, request.get("AndroidApiLevel").getAsInt());
        assertTrue(request.get("PxWidth").getAsFloat() > 0);
        assertEquals(36, request.get("PsuedoId").getAsString().length());
        // The sleep and idle give a late reward callback the chance to arrive; the reward listener
        // must still have seen nothing.
        Thread.sleep(300);
        idleFor(0);
        assertEquals("[]", rewards.events.toString());
    }

    /**
     * A cancelled Timer rejects new tasks with IllegalStateException. On a live timer the probe
     * only queues a no-op task 60 s ahead, past any wait.
     */
    private static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Presses the view for the given time, which the SDK reads from the wall clock.
     */
    static void tap(View view, long pressMillis) throws InterruptedException {
        // Both events share the down time, and the up's event time is pressMillis later; the sleep
        // lets the same span pass on the wall clock. The touch lands 10 px into the view.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(pressMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + pressMillis, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
