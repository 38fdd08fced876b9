/*
 * Sets up the host side for the Robolectric tests. Before each test it points the SDK at the local
 * AdServer through the magnet.server.url and magnet.cdn.url system properties. It also fixes
 * ANDROID_ID and builds an activity whose content view is container. After each test it clears the
 * SDK's static singletons and flags by reflection, so one test's ads, timers or settings are not
 * carried into the next. The helpers pump the main looper while the SDK's threads work, start
 * MagnetInterstitialActivity from the SDK's intent as Android would, and record listener
 * callbacks.
 */
package ir.priraro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import standin.AdServer;

/**
 * Does the host's part for the tests: the stand-in ad server, the device's ANDROID_ID, a host
 * activity with a container, and the SDK's singletons set back between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {
    protected AdServer server;
    protected Activity activity;
    protected FrameLayout container;

    @Before
    public void startHost() throws Exception {
        // start keeps one server for the whole JVM, so the lists it records are cleared here
        // instead. Port 0 lets the system pick a free port.
        server = AdServer.start(0);
        server.impressions.clear();
        server.conversions.clear();
        System.setProperty("magnet.server.url", server.baseUrl);
        System.setProperty("magnet.cdn.url", server.baseUrl);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed id, so the tests can expect DeviceId=0123456789abcdef in request parameters.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void resetSdk() throws Exception {
        for (Class<?> ad : new Class<?>[]{MagnetMobileBannerAd.class, MagnetMRectAd.class,
                MagnetInterstitialAd.class, MagnetRewardAd.class}) {
            // set returns the value it replaced, so the ad instance just dropped can still have
            // its refresh timer cancelled. A java.util.Timer keeps running its scheduled tasks on
            // its own thread until it is cancelled.
            Object instance = set(ad, "instance", null);
            if (instance != null && impressionTimer((AdBase) instance) != null) {
                impressionTimer((AdBase) instance).cancel();
            }
        }
        set(MagnetSDK.class, "initialized", false);
        set(MagnetSDK.class, "settings", null);
        set(ir.priraro.facade.MagnetB4A_Facade.class, "facade", null);
        set(ir.priraro.facade.MagnetUnityFacade.class, "facade", null);
        AdConfig.testMode = false;
        // Restored to the local server, since a test may have changed it.
        AdConfig.serverUrl = server.baseUrl;
        // Clears the one-interstitial-at-a-time flag; while it is set, AdStepDisplayer.show starts
        // nothing (see SdkRulesTest.onlyOneInterstitialIsStartedAtATime).
        AdStepDisplayer.setInterstitialShowing(false);
    }

    /**
     * Writes a static field whether or not it is private, and returns its old value. get(null)
     * works only on static fields; an instance field named here would throw NullPointerException.
     */
    private static Object set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /**
     * The ad's current refresh timer, or null.
     */
    protected static Timer impressionTimer(AdBase ad) throws Exception {
        // Read through AdBase's own declared field, so it works for every ad subclass passed in.
        Field timer = AdBase.class.getDeclaredField("impressionTimer");
        timer.setAccessible(true);
        return (Timer) timer.get(ad);
    }

    /**
     * Lets the main looper run what the SDK's threads post until the condition holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with a 20 ms sleep each, about 10 seconds plus looper time, before the
        // test fails. Idling comes before the check, so callbacks already posted to the main
        // thread run first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A real sleep, because the SDK's network work runs on real threads that idling the
            // looper does not advance.
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * An address on this machine where no server listens.
     */
    protected static String closedUrl() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so a
        // connection to this address is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort();
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the posts that fall due; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Creates the interstitial activity from the intent the SDK started, as Android would.
     */
    protected MagnetInterstitialActivity startedInterstitial() {
        // Robolectric records started intents instead of launching them, and this takes the next
        // one. If none was started it is null, and getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagnetInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the SDK's own intent, so the activity gets the extras the SDK put there.
        return Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup().get();
    }

    /**
     * Creates the interstitial the SDK started and lets its unlock timeout pass.
     */
    protected MagnetInterstitialActivity unlockStartedInterstitial() {
        MagnetInterstitialActivity shown = startedInterstitial();
        // AdServer puts this same value as UnlockTimeout and UnlockGlobalTimeout in every
        // impression's first step.
        idleFor(AdServer.UNLOCK_TIMEOUT_MS);
        return shown;
    }

    /**
     * Records what the SDK tells an app's listeners.
     */
    protected static class Recorder implements MagnetAdLoadListener, MagnetRewardListener {
        /**
         * Synchronized, because callbacks may arrive while the test thread reads the list in
         * waitFor.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onReceive() {
            events.add("receive");
        }

        public void onFail(int errorCode, String message) {
            // For example, a 404 with message Not Found is recorded as "fail 404 Not Found".
            events.add("fail " + errorCode + " " + message);
        }

        public void onRewardSuccessful(String verificationToken, String trackingId) {
            events.add("reward " + verificationToken + " " + trackingId);
        }

        public void onRewardFail() {
            events.add("reward failed");
        }
    }
}
