package ir.priraro.sdk;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Arrays;

import anywheresoftware.b4a.BA;
import ir.priraro.facade.MagnetB4A_Facade;
import ir.priraro.facade.MagnetUnityFacade;
import standin.AdServer;

/**
 * The bridges, called as a B4A program and a Unity game call them.
 */
public class FacadeJobsTest extends HostTestCase {

    @Test
    public void b4aCallsRaiseTheirEvents() throws Exception {
        final BA ba = new BA(activity);
        MagnetB4A_Facade.Initialize(ba);
        MagnetB4A_Facade.SetTestMode(true);
        MagnetB4A_Facade.SetTargetRestriction(TargetRestriction.InApp);
        MagnetB4A_Facade.LoadInterstitial(ba, "no-such-unit");
        waitFor("the failure", () -> ba.events.size() == 1);
        MagnetB4A_Facade.LoadRewardAd(ba, "reward-unit");
        waitFor("the reward ad", () -> ba.events.size() == 2);
        MagnetB4A_Facade.showRewardAd(ba);
        startedInterstitial();
        idleFor(AdServer.UNLOCK_TIMEOUT_MS);
        waitFor("the reward", () -> ba.events.size() == 3);
        MagnetB4A_Facade.LoadRewardAd(ba, "refused-reward-unit");
        waitFor("the refused reward ad", () -> ba.events.size() == 4);
        MagnetB4A_Facade.showRewardAd(ba);
        startedInterstitial();
        idleFor(AdServer.UNLOCK_TIMEOUT_MS);
        waitFor("the refusal", () -> ba.events.size() == 5);
        MagnetB4A_Facade.LoadInterstitial(ba, "interstitial-unit");
        waitFor("the interstitial", () -> ba.events.size() == 6);
        assertEquals(Arrays.asList("onadreceivefail", "onadavailable", "onrewardsuccessful", "onadavailable",
                "onrewardfailed", "onadavailable"), ba.events);
        assertEquals("true", server.lastImpression("interstitial-unit").get("TestMode"));
        assertEquals("InApp", server.lastImpression("interstitial-unit").get("TargetRestriction"));
        MagnetB4A_Facade.ShowInterstitial(ba);
        startedInterstitial();

        final FrameLayout mrectContainer = new FrameLayout(activity);
        container.addView(mrectContainer);
        MagnetB4A_Facade.LoadMRect(ba, "mrect-unit", mrectContainer, MagnetB4A_Facade.SIZE_300_250);
        waitFor("the MRect", () -> mrectContainer.getChildCount() == 1);
        assertEquals("300", server.lastImpression("mrect-unit").get("AdWidth"));
        MagnetB4A_Facade.LoadMobileBanner(ba, "banner-unit", container);
        waitFor("the banner", () -> container.getChildAt(0) instanceof HtmlAdView);
    }

    @Test
    public void unityCallsSendTheirMessages() throws Exception {
        UnityPlayer.sent.clear();
        MagnetUnityFacade.setUnityAdListener(activity, "MagnetAds");
        assertEquals("false", MagnetUnityFacade.IsAdReady(activity));
        MagnetUnityFacade.LoadInterstitial(activity, "reward-unit");
        waitFor("the ad", () -> UnityPlayer.sent.size() == 1);
        assertEquals("true", MagnetUnityFacade.IsAdReady(activity));
        MagnetUnityFacade.ShowInterstitial(activity);
        startedInterstitial();
        idleFor(AdServer.UNLOCK_TIMEOUT_MS);
        waitFor("the reward", () -> UnityPlayer.sent.size() == 2);
        MagnetUnityFacade.LoadInterstitial(activity, "refused-reward-unit");
        waitFor("the refused ad", () -> UnityPlayer.sent.size() == 3);
        MagnetUnityFacade.ShowInterstitial(activity);
        startedInterstitial();
        idleFor(AdServer.UNLOCK_TIMEOUT_MS);
        waitFor("the refusal", () -> UnityPlayer.sent.size() == 4);
        String made = server.conversions.get(0).getAsJsonObject("ImpressionDetail").get("ImpressionId").getAsString() + "-1";
        assertEquals(Arrays.asList("MagnetAds.onMagnetEventReceived: RECEIVED",
                "MagnetAds.onMagnetEventReceived: REWARDSUCCESSFUL|tracking-" + made + "|token-" + made,
                "MagnetAds.onMagnetEventReceived: RECEIVED",
                "MagnetAds.onMagnetEventReceived: REWARDFAILED"), UnityPlayer.sent);
    }
}
