/*
 * Drives the ad SDK end to end the way three kinds of caller would: first the public Java classes,
 * then MagnetB4A_Facade, then MagnetUnityFacade, all against the server that HostTestCase
 * provides. One test method runs every step in order. It prints each result through say, so the
 * output reads as a record of the run rather than as a set of assertions. Progress is tracked by
 * counters that grow with each callback: Listener.calls, ba.events, UnityPlayer.sent and
 * server.conversions. Each wait names the count it expects next, so a step that adds or drops a
 * callback shifts every later wait.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

import anywheresoftware.b4a.BA;
import ir.priraro.facade.MagnetB4A_Facade;
import ir.priraro.facade.MagnetUnityFacade;
import ir.priraro.sdk.HostTestCase;
import ir.priraro.sdk.MagnetAdLoadListener;
import ir.priraro.sdk.MagnetInterstitialActivity;
import ir.priraro.sdk.MagnetInterstitialAd;
import ir.priraro.sdk.MagnetMRectAd;
import ir.priraro.sdk.MagnetMRectSize;
import ir.priraro.sdk.MagnetMobileBannerAd;
import ir.priraro.sdk.MagnetRewardAd;
import ir.priraro.sdk.MagnetRewardListener;
import ir.priraro.sdk.MagnetSDK;
import ir.priraro.sdk.TargetRestriction;
import standin.AdServer;

/**
 * Runs the SDK as an app, a B4A program and a Unity game call it, under Robolectric as the Android
 * host: mvn -B test -Pexample. HostTestCase does the host's part (the stand-in ad server that the
 * magnet.server.url and magnet.cdn.url settings point at, the device's ANDROID_ID, a host activity
 * with a container); this class only lets time pass and creates the activities the SDK starts.
 */
public class MagnetExample extends HostTestCase {

    /**
     * Every report in run goes through here, and the fixed prefix sets the example's own lines
     * apart from other test output.
     */
    private static void say(String line) {
        System.out.println("EXAMPLE " + line);
    }

    /**
     * Serves as both the load listener and the reward listener, and counts every callback in
     * calls, whatever its kind. Each wait compares calls with the number of callbacks expected so
     * far. For example, a reward ad shown with the same listener reaches 1 on onReceive and 2 on
     * the reward outcome.
     */
    private static class Listener implements MagnetAdLoadListener, MagnetRewardListener {
        final String ad;
        int calls;

        Listener(String ad) {
            this.ad = ad;
        }

        public void onReceive() {
            calls++;
            say(ad + ": onReceive");
        }

        public void onFail(int errorCode, String message) {
            calls++;
            say(ad + ": onFail(" + errorCode + ", " + message + ")");
        }

        public void onRewardSuccessful(String verificationToken, String trackingId) {
            calls++;
            say(ad + ": onRewardSuccessful(" + verificationToken + ", " + trackingId + ")");
        }

        public void onRewardFail() {
            calls++;
            say(ad + ": onRewardFail()");
        }
    }

    /**
     * Prints the fields of the last impression request the server recorded for the unit. It must
     * run after that request has arrived: for a unit that was never requested the map is null, and
     * the first get throws.
     */
    private void asked(String adUnitId) {
        Map<String, String> request = server.lastImpression(adUnitId);
        say("server was asked for " + adUnitId + ": AdType=" + request.get("AdType") + " TestMode=" + request.get("TestMode")
                + " TargetRestriction=" + request.get("TargetRestriction") + " AdWidth=" + request.get("AdWidth")
                + " AdHeight=" + request.get("AdHeight"));
    }

    /**
     * Waits until the box has exactly one child, the ad view the SDK added. It then prints that
     * view's class and its layout width and height in pixels.
     */
    private void holds(String name, FrameLayout box) throws Exception {
        waitFor(name, () -> box.getChildCount() == 1);
        View view = box.getChildAt(0);
        say(name + " holds " + view.getClass().getSimpleName() + " of " + view.getLayoutParams().width + "x"
                + view.getLayoutParams().height + " px");
    }

    /**
     * Creates the activity the SDK started, as Android would, and lets the ad's unlock time pass.
     */
    private MagnetInterstitialActivity showStarted() {
        // peekNextStartedActivity reads the intent without removing it from the queue of started
        // activities.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        say("SDK started " + intent.getComponent().getShortClassName() + " for impression "
                + intent.getStringExtra("EXTRA_IMPRESSION_ID") + ", step " + intent.getStringExtra("EXTRA_ADSTEP_KEY"));
        MagnetInterstitialActivity shown = startedInterstitial();
        // The close button is expected hidden at first. Once idleFor has moved the clock by
        // AdServer.UNLOCK_TIMEOUT_MS, it is expected visible.
        say("close button visible at first: " + (closeButton(shown).getVisibility() == View.VISIBLE));
        idleFor(AdServer.UNLOCK_TIMEOUT_MS);
        say("close button visible after " + AdServer.UNLOCK_TIMEOUT_MS + " ms: "
                + (closeButton(shown).getVisibility() == View.VISIBLE));
        return shown;
    }

    /**
     * Depends on the interstitial's layout: the content view's first child is a FrameLayout, and
     * its last child is the close button. Adding a view after the button, or wrapping the layout
     * in another view, makes this return the wrong view.
     */
    private static View closeButton(MagnetInterstitialActivity shown) {
        FrameLayout layout = (FrameLayout) ((FrameLayout) shown.findViewById(android.R.id.content)).getChildAt(0);
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    private void closeIfOpen(MagnetInterstitialActivity shown) {
        // The ad may already have finished itself, so the close button is clicked only while the
        // activity is still open.
        if (!shown.isFinishing()) {
            closeButton(shown).performClick();
        }
        say("interstitial closed: " + shown.isFinishing());
    }

    /**
     * count is the total number of conversions expected so far, starting at 1. The last of them is
     * the one read, so conversionPosted(2) waits for a second post and reports that one.
     */
    private void conversionPosted(int count) throws Exception {
        waitFor("the conversion", () -> server.conversions.size() == count);
        JsonObject conversion = server.conversions.get(count - 1);
        JsonObject request = conversion.getAsJsonObject("ImpressionRequest");
        say("conversion posted for " + conversion.getAsJsonObject("ImpressionDetail").get("ImpressionId").getAsString()
                + " step " + conversion.get("StepId") + " from API " + request.get("AndroidApiLevel") + ", "
                + request.get("PxWidth") + "x" + request.get("PxHeight") + " px");
    }

    @Test
    public void run() throws Exception {
        say("stand-in ad server at " + server.baseUrl);
        MagnetSDK.initialize(activity);
        // Initialize fetches close.png in the background into the Magnet folder of the external
        // files directory, so the file is awaited before its size is read.
        File close = new File(activity.getExternalFilesDir(null), "Magnet/close.png");
        waitFor("close.png", () -> close.exists());
        // Reads the uid straight from the preferences that initialize wrote, with an empty default
        // if the key is absent.
        say("initialize stored uid " + activity.getSharedPreferences("APP_ID_GROUP", 0).getString("APP_UID_KEY", "")
                + " and downloaded " + close + " (" + close.length() + " bytes)");
        // These settings reach every later impression request. asked prints TestMode=true and
        // TargetRestriction=InApp until the B4A calls below change them.
        MagnetSDK.getSettings().setTestMode(true);
        MagnetSDK.getSettings().setTargetRestriction(TargetRestriction.InApp);

        FrameLayout bannerBox = new FrameLayout(activity);
        FrameLayout mrectBox = new FrameLayout(activity);
        container.addView(bannerBox);
        container.addView(mrectBox);
        MagnetMobileBannerAd banner = MagnetMobileBannerAd.create(activity);
        banner.setAdLoadListener(new Listener("banner"));
        banner.load("banner-unit", bannerBox);
        holds("banner container", bannerBox);
        asked("banner-unit");
        // A down and an up at the same instant, 5 px into the banner, make a tap with no press
        // time.
        long down = SystemClock.uptimeMillis();
        bannerBox.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bannerBox.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, 5, 0));
        // getNextStartedActivity removes the landing page's intent from the queue. That way the
        // later peekNextStartedActivity in showStarted sees the interstitial's intent instead.
        say("a tap on the banner opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        conversionPosted(1);

        MagnetMRectAd mrect = MagnetMRectAd.create(activity);
        mrect.setAdLoadListener(new Listener("mrect"));
        // SIZE_300_250 makes the request carry AdWidth=300 and AdHeight=250, the dp values in
        // MagnetMRectSize.Size.
        mrect.load("mrect-unit", mrectBox, MagnetMRectSize.SIZE_300_250);
        holds("MRect container", mrectBox);
        asked("mrect-unit");

        MagnetInterstitialAd interstitial = MagnetInterstitialAd.create(activity);
        Listener interstitialListener = new Listener("interstitial");
        interstitial.setAdLoadListener(interstitialListener);
        // The same listener sees a failure first (calls reaches 1) and then the successful load
        // (calls reaches 2), so each wait counts one higher.
        interstitial.load("no-such-unit");
        waitFor("the failure", () -> interstitialListener.calls == 1);
        interstitial.load("interstitial-unit");
        waitFor("the interstitial", () -> interstitialListener.calls == 2);
        say("interstitial isAdReady: " + interstitial.isAdReady());
        interstitial.show();
        closeIfOpen(showStarted());

        // The video is saved beside close.png, in the same folder.
        File video = new File(close.getParent(), "video.mp4");
        // Overrides onReceive to report whether the video file already exists when the load is
        // announced.
        Listener videoListener = new Listener("video interstitial") {
            public void onReceive() {
                super.onReceive();
                say("video file downloaded before onReceive: " + video.exists());
            }
        };
        interstitial.setAdLoadListener(videoListener);
        interstitial.load("video-unit");
        waitFor("the video interstitial", () -> videoListener.calls == 1);
        interstitial.show();
        MagnetInterstitialActivity playing = startedInterstitial();
        VideoView videoView = playing.findViewById(255);
        say("video interstitial plays " + shadowOf(videoView).getVideoURIString());
        // Tells ShadowMediaPlayer that the file at this path lasts 2000 ms, so the prepared player
        // reports that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // Hands the prepared player to the listener the SDK set on the VideoView, as Android would
        // once the video is ready.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // 2100 ms is past the 2000 ms length, so by now the activity is expected to have finished
        // itself.
        idleFor(2100);
        say("video interstitial closed at the video's end: " + playing.isFinishing());
        // The finished video posted the second conversion; the banner tap posted the first.
        conversionPosted(2);

        MagnetRewardAd reward = MagnetRewardAd.create(activity);
        Listener rewardListener = new Listener("reward");
        reward.setAdLoadListener(rewardListener);
        reward.load("reward-unit");
        waitFor("the reward ad", () -> rewardListener.calls == 1);
        // rewardListener also receives the reward outcome, which takes calls from 1 to 2.
        reward.show(rewardListener);
        // Only the unlock is needed here: the reward outcome is awaited while the interstitial is
        // still open.
        showStarted();
        waitFor("the reward", () -> rewardListener.calls == 2);

        BA ba = new BA(activity);
        MagnetB4A_Facade.Initialize(ba);
        // These replace the earlier settings, so asked now prints TestMode=false and
        // TargetRestriction=External.
        MagnetB4A_Facade.SetTestMode(false);
        MagnetB4A_Facade.SetTargetRestriction(TargetRestriction.External);
        MagnetB4A_Facade.LoadInterstitial(ba, "interstitial-unit");
        // The wait counts entries in ba.events: one after this load, two after the reward ad's
        // load and three after its outcome.
        waitFor("B4A interstitial", () -> ba.events.size() == 1);
        asked("interstitial-unit");
        MagnetB4A_Facade.ShowInterstitial(ba);
        closeIfOpen(showStarted());
        // The refused unit's outcome still adds an event, so the third entry comes from a refusal
        // rather than a reward.
        MagnetB4A_Facade.LoadRewardAd(ba, "refused-reward-unit");
        waitFor("B4A reward ad", () -> ba.events.size() == 2);
        MagnetB4A_Facade.showRewardAd(ba);
        showStarted();
        waitFor("B4A reward", () -> ba.events.size() == 3);
        MagnetB4A_Facade.LoadMobileBanner(ba, "banner-unit", bannerBox);
        MagnetB4A_Facade.LoadMRect(ba, "mrect-unit", mrectBox, MagnetB4A_Facade.SIZE_320_50);
        // No event is awaited for the banner or the MRect. Instead the wait watches the MRect
        // unit's latest request, whose AdHeight changes from 250 to 50 once the SIZE_320_50
        // request arrives.
        waitFor("B4A MRect", () -> "50".equals(server.lastImpression("mrect-unit").get("AdHeight")));
        asked("mrect-unit");
        say("B4A events: " + ba.events);

        MagnetUnityFacade.setUnityAdListener(activity, "MagnetAds");
        // Loads a reward unit through the interstitial call. UnityPlayer.sent gains one message on
        // the load and a second after the unlock, as with the reward ad above.
        MagnetUnityFacade.LoadInterstitial(activity, "reward-unit");
        waitFor("Unity ad", () -> UnityPlayer.sent.size() == 1);
        say("Unity IsAdReady: " + MagnetUnityFacade.IsAdReady(activity));
        MagnetUnityFacade.ShowInterstitial(activity);
        showStarted();
        waitFor("Unity reward", () -> UnityPlayer.sent.size() == 2);
        say("Unity messages: " + UnityPlayer.sent);
    }
}
