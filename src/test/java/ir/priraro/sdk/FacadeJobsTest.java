/*
 * Drives the B4A and Unity bridge classes the way a host app would, and checks which callbacks
 * come back. The B4A test reads the event names that BA records in events. The Unity test reads
 * the messages that UnityPlayer records in sent. Both rely on HostTestCase's AdServer, activity
 * and waitFor, and on AdServer's unit table. Each call waits for a count to grow before the next
 * call, because the SDK's answers arrive from other threads.
 */
package ir.priraro.sdk;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Arrays;

import anywheresoftware.b4a.BA;
import ir.priraro.facade.MagnetB4A_Facade;
import ir.priraro.facade.MagnetUnityFacade;

/**
 * The bridges, called as a B4A program and a Unity game call them.
 */
public class FacadeJobsTest extends HostTestCase {

    /**
     * Order matters: AdServer accepts reward-unit's conversion and refuses refused-reward-unit's,
     * which gives the success-then-failure outcomes asserted below.
     */
    private static final String[] REWARD_UNITS = {"reward-unit", "refused-reward-unit"};

    @Test
    public void b4aCallsRaiseTheirEvents() throws Exception {
        final BA ba = new BA(activity);
        MagnetB4A_Facade.Initialize(ba);
        MagnetB4A_Facade.SetTestMode(true);
        MagnetB4A_Facade.SetTargetRestriction(TargetRestriction.InApp);
        MagnetB4A_Facade.LoadInterstitial(ba, "no-such-unit");
        // AdServer answers an unknown unit with 404, so the first raised event is expected to be
        // the load failure.
        waitFor("the failure", () -> ba.events.size() == 1);
        for (String unit : REWARD_UNITS) {
            int before = ba.events.size();
            MagnetB4A_Facade.LoadRewardAd(ba, unit);
            // before is taken on each pass, and each pass must add exactly two events: the load,
            // then the reward outcome.
            waitFor("the reward ad", () -> ba.events.size() == before + 1);
            MagnetB4A_Facade.showRewardAd(ba);
            unlockStartedInterstitial();
            waitFor("the reward's outcome", () -> ba.events.size() == before + 2);
        }
        MagnetB4A_Facade.LoadInterstitial(ba, "interstitial-unit");
        // 6 = 1 failure + 2 for each of the two reward units + this interstitial's onadavailable.
        waitFor("the interstitial", () -> ba.events.size() == 6);
        assertEquals(Arrays.asList("onadreceivefail", "onadavailable", "onrewardsuccessful", "onadavailable",
                "onrewardfailed", "onadavailable"), ba.events);
        // The test mode and restriction set at the start are expected to reach the impression
        // query as TestMode=true and TargetRestriction=InApp.
        assertEquals("true", server.lastImpression("interstitial-unit").get("TestMode"));
        assertEquals("InApp", server.lastImpression("interstitial-unit").get("TargetRestriction"));
        MagnetB4A_Facade.ShowInterstitial(ba);
        startedInterstitial();

        final FrameLayout mrectContainer = new FrameLayout(activity);
        container.addView(mrectContainer);
        MagnetB4A_Facade.LoadMRect(ba, "mrect-unit", mrectContainer, MagnetB4A_Facade.SIZE_300_250);
        waitFor("the MRect", () -> mrectContainer.getChildCount() == 1);
        // SIZE_300_250 is expected to arrive at the server as AdWidth=300.
        assertEquals("300", server.lastImpression("mrect-unit").get("AdWidth"));
        MagnetB4A_Facade.LoadMobileBanner(ba, "banner-unit", container);
        // mrectContainer is child 0 until the banner's view takes index 0, so this waits for that
        // placement.
        waitFor("the banner", () -> container.getChildAt(0) instanceof HtmlAdView);
    }

    @Test
    public void unityCallsSendTheirMessages() throws Exception {
        // sent is static and outlives each test, so it is cleared before the counts below are
        // taken.
        UnityPlayer.sent.clear();
        MagnetUnityFacade.setUnityAdListener(activity, "MagnetAds");
        assertEquals("false", MagnetUnityFacade.IsAdReady(activity));
        for (String unit : REWARD_UNITS) {
            int before = UnityPlayer.sent.size();
            MagnetUnityFacade.LoadInterstitial(activity, unit);
            waitFor("the ad", () -> UnityPlayer.sent.size() == before + 1);
            assertEquals("true", MagnetUnityFacade.IsAdReady(activity));
            MagnetUnityFacade.ShowInterstitial(activity);
            unlockStartedInterstitial();
            waitFor("the reward's outcome", () -> UnityPlayer.sent.size() == before + 2);
        }
        // AdServer makes its ids from ImpressionId + "-" + StepId, and step Id 1 posted here. For
        // example, ImpressionId reward-unit-3 gives tracking-reward-unit-3-1. The counter behind
        // the id runs across tests, so the id is read from the first conversion rather than
        // written out.
        String made = server.conversions.get(0).getAsJsonObject("ImpressionDetail").get("ImpressionId").getAsString() + "-1";
        // Each message reads "gameObject.method: text". The accepted reward carries tracking and
        // token ids split by '|', and the refused one carries no ids.
        assertEquals(Arrays.asList("MagnetAds.onMagnetEventReceived: RECEIVED",
                "MagnetAds.onMagnetEventReceived: REWARDSUCCESSFUL|tracking-" + made + "|token-" + made,
                "MagnetAds.onMagnetEventReceived: RECEIVED",
                "MagnetAds.onMagnetEventReceived: REWARDFAILED"), UnityPlayer.sent);
    }
}
