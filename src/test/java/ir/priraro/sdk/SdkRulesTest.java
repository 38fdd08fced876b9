/*
 * Checks single SDK rules one at a time: send-on handling in MagnetInterstitialActivity, the
 * one-interstitial limit, click handling, app-store steps, the impression cache, query and request
 * building, cache clearing and download failures. Most interstitial cases build an
 * ImpressionDetail by hand with detail and step, so no impression request is made. They pass it to
 * AdStepDisplayer.show and then drive the started activity directly with handleAdEvent. The other
 * cases call SDK classes directly or load units from the local AdServer.
 */
package ir.priraro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the jobs rest on.
 */
public class SdkRulesTest extends HostTestCase {

    /**
     * JUnit makes a new test object for each test method, so the first detail in every test gets
     * ImpressionId rule-1, which one test asserts.
     */
    private int impressions = 0;

    private ImpressionDetail detail(String steps) {
        // The FILES placeholder becomes one file entry for the server's /cdn/video.mp4. For
        // example, detail(step("2", "1")) gives step "0" with Format 2, SendOn 1 and that file.
        String json = "{'ImpressionId':'rule-" + (++impressions) + "','AdUnitId':'interstitial-unit','AdSteps':{"
                + steps.replace("FILES", "[{'Url':'" + server.baseUrl + "/cdn/video.mp4','FileName':'video.mp4'}]") + "}}";
        // The JSON is written with single quotes and every one is turned into a double quote here,
        // so no value passed in may contain an apostrophe.
        return new Gson().fromJson(json.replace('\'', '"'), ImpressionDetail.class);
    }

    /**
     * StepType '2' is Interstitial by the order of AdServer's STEP_TYPES. In these tests SendOn
     * '1' pairs with onView and '2' with onLoad.
     */
    private static String step(String format, String sendOn) {
        return "'0':{'Id':1,'StepType':'2','Format':'" + format + "','SendOn':'" + sendOn
                + "','SendConversion':true,'FullScreen':true,'Orientation':'0','Files':FILES}";
    }

    private MagnetInterstitialActivity show(ImpressionDetail detail) {
        // The flag is cleared first, because an earlier show in the same test leaves it set and
        // the next show would start nothing.
        AdStepDisplayer.setInterstitialShowing(false);
        AdStepDisplayer.show(null, detail, "0", activity);
        return startedInterstitial();
    }

    @Test
    public void interstitialIgnoresOtherEventsAndHandsItsSendOnEventToTheNextStep() throws Exception {
        // Step "0" is an HTML page that hands on at onView. Step "1" is a Url step to /landing.
        ImpressionDetail detail = detail(step("2", "1") + ",'1':{'Id':2,'StepType':'4','TargetLink':'" + server.baseUrl + "/landing'}");
        MagnetInterstitialActivity shown = show(detail);
        // Neither event matches SendOn onView, so the test expects no started activity, no
        // finishing and no click.
        shown.handleAdEvent(detail, MagnetSendOnPolicy.onLoad);
        shown.handleAdEvent(detail, MagnetSendOnPolicy.onUnlock);
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertFalse(shown.isFinishing());
        assertFalse(detail.getAdSteps().get("0").isClicked());

        // The matching event is expected to open step 1's link, finish the interstitial, clear the
        // showing flag and post one conversion for this impression.
        shown.handleAdEvent(detail, MagnetSendOnPolicy.onView);
        Intent next = shadowOf(shown).getNextStartedActivity();
        assertEquals(server.baseUrl + "/landing", next.getDataString());
        assertTrue(shown.isFinishing());
        assertFalse(AdStepDisplayer.isInterstitialShowing());
        waitFor("the conversion", () -> server.conversions.size() == 1);
        assertEquals("rule-1", server.conversions.get(0).getAsJsonObject("ImpressionDetail").get("ImpressionId").getAsString());
    }

    @Test
    public void lastStepClosesOnlyAVideoOnView() throws Exception {
        // An HTML page as the only step: onView marks it clicked but leaves the activity open.
        ImpressionDetail page = detail(step("2", "1"));
        MagnetInterstitialActivity shown = show(page);
        shown.handleAdEvent(page, MagnetSendOnPolicy.onView);
        assertTrue(page.getAdSteps().get("0").isClicked());
        assertFalse(shown.isFinishing());

        // A video that sends on onLoad is clicked but also stays open.
        ImpressionDetail videoOnLoad = detail(step("3", "2"));
        shown = show(videoOnLoad);
        shown.handleAdEvent(videoOnLoad, MagnetSendOnPolicy.onLoad);
        assertTrue(videoOnLoad.getAdSteps().get("0").isClicked());
        assertFalse(shown.isFinishing());

        // Only a video as the last step with SendOn onView closes the interstitial.
        ImpressionDetail videoOnView = detail(step("3", "1"));
        shown = show(videoOnView);
        shown.handleAdEvent(videoOnView, MagnetSendOnPolicy.onView);
        assertTrue(shown.isFinishing());
        assertFalse(AdStepDisplayer.isInterstitialShowing());
    }

    @Test
    public void onlyOneInterstitialIsStartedAtATime() {
        ImpressionDetail detail = detail(step("2", "1"));
        show(detail);
        // The first interstitial still holds the showing flag, so this second show starts no
        // activity.
        AdStepDisplayer.show(null, detail, "0", activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aClickIsPostedOnceAndALongPressIsNoClick() throws Exception {
        MagnetMobileBannerAd.create(activity).load("banner-unit", container);
        waitFor("the banner", () -> container.getChildCount() == 1);
        // The test expects this 500 tap, a long press by the test's name, to start nothing.
        AdJobsTest.tap(container.getChildAt(0), 500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AdJobsTest.tap(container.getChildAt(0), 50);
        AdJobsTest.tap(container.getChildAt(0), 50);
        // Each of the two short taps must start an activity, so two intents are taken.
        assertTrue(shadowOf(activity).getNextStartedActivity() != null && shadowOf(activity).getNextStartedActivity() != null);
        waitFor("the conversion", () -> server.conversions.size() == 1);
        // Waits past the first conversion, so a second posted by the repeat tap would be counted.
        Thread.sleep(300);
        assertEquals(1, server.conversions.size());
    }

    @Test
    public void appStoreStepOpensTheStoreOnlyWhenTheAppIsInstalled() {
        // StepType '5' is AppStorePageLink by AdServer's order. It carries a market link and an
        // AlternateUrl for when the package is missing.
        ImpressionDetail detail = detail("'0':{'Id':1,'StepType':'5','TargetLink':'market://details?id=com.example.game',"
                + "'AlternateUrl':'" + server.baseUrl + "/game','AppStorePackageName':'com.example.game'}");
        AdStepDisplayer.show(null, detail, "0", activity);
        // The package is not installed yet, so the AlternateUrl is expected.
        assertEquals(server.baseUrl + "/game", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Robolectric's package manager now reports com.example.game as installed, so the same
        // step is expected to open the market link.
        shadowOf(activity.getPackageManager()).installPackage(game);
        AdStepDisplayer.show(null, detail, "0", activity);
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void impressionCacheDropsItsEldestPastCapacity() {
        // With capacity 2, putting "c" evicts the eldest key "a", and the keys stay in insertion
        // order. Null values are accepted.
        ImpressionCache cache = new ImpressionCache(2);
        cache.put("a", null);
        cache.put("b", null);
        cache.put("c", null);
        assertEquals("[b, c]", cache.keySet().toString());
    }

    @Test
    public void queryStringSkipsNullValuesAndEncodes() throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("A", "x y&z");
        fields.put("B", null);
        fields.put("C", "1");
        // B is dropped for its null value. The space becomes '+' and '&' becomes %26, as form
        // encoding does, and every pair ends with '&', the last one too.
        assertEquals("A=x+y%26z&C=1&", new QueryStringBuilder(fields).toQueryString());
    }

    @Test
    public void requestParamsKeepTheDeviceFieldsWithoutALocation() {
        ImpressionRequestBuilder builder = new ImpressionRequestBuilder(activity, "banner-unit", MagnetStepType.MobileBanner, false);
        builder.location = null;
        String params = builder.build().toParams();
        // The parameters start with '&', and the unit id passed to the builder is not among them.
        assertTrue(params.startsWith("&"));
        assertTrue(params.contains("DeviceId=0123456789abcdef&"));
        assertFalse(params.contains("AdUnitId"));
    }

    @Test
    public void cacheKeepsFreshFilesAndIsEmptiedOverSevenMegabytes() throws Exception {
        File cache = activity.getExternalCacheDir();
        File fresh = new File(cache, "fresh");
        // An empty file made just now survives clearing while the cache is small.
        new FileOutputStream(fresh).close();
        SdkUtils.clearOldCache(activity);
        assertTrue(fresh.exists());
        RandomAccessFile big = new RandomAccessFile(new File(cache, "big"), "rw");
        // 7 * 1024 * 1024 + 1 = 7340033 bytes, one byte past seven megabytes. After this, clearing
        // is expected to remove every file, fresh included.
        big.setLength(7 * 1024 * 1024 + 1);
        big.close();
        SdkUtils.clearOldCache(activity);
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void failedDownloadReportsItsErrorAndLeavesNoFile() throws Exception {
        Recorder recorder = new Recorder();
        MagnetInterstitialAd ad = MagnetInterstitialAd.create(activity);
        ad.setAdLoadListener(recorder);
        // AdServer has no missing.mp4 resource, so /cdn/ answers 404. The listener is expected to
        // get code 404 with message Not Found.
        ad.load("missing-video-unit");
        waitFor("the failure", () -> !recorder.events.isEmpty());
        assertEquals("[fail 404 Not Found]", recorder.events.toString());
        assertFalse(ad.isAdReady());
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        DownloadCallback callback = new DownloadCallback() {
            public void onSuccess() {
                results.add("success");
            }

            public void onFailure(int errorCode, String errorMessage) {
                results.add(errorCode + " " + errorMessage);
            }
        };
        // Nothing listens at closedUrl, so the connection is refused. The callback is expected to
        // get -1 and a message that starts with the exception's class name.
        SdkUtils.downloadFile(activity, closedUrl() + "/x.mp4", "x.mp4", callback);
        waitFor("the I/O error", () -> results.size() == 1);
        assertTrue(results.get(0).startsWith("-1 java.net.ConnectException"));
        // The failed downloads must leave no file behind in the SDK's download folder.
        assertEquals(0, SdkUtils.getMagnetDir(activity).listFiles().length);
    }
}
