/*
 * Bridges the ad SDK to B4A activity code through static methods. One lazily created facade
 * instance holds an interstitial, a reward, a banner and an MRect ad, all built from the activity
 * of the first BA passed to getMagnetFacade; later calls reuse them whatever BA they get. The
 * interstitial and reward load methods install a listener and then start loading. Those callbacks
 * and reward outcomes return to B4A as named events through sendToBasic. Banner and MRect loads
 * attach no listener here, so they raise no events.
 */
package ir.priraro.facade;

import android.view.ViewGroup;

import anywheresoftware.b4a.BA;

import ir.priraro.sdk.MagnetAdLoadListener;
import ir.priraro.sdk.MagnetInterstitialAd;
import ir.priraro.sdk.MagnetMRectAd;
import ir.priraro.sdk.MagnetMRectSize;
import ir.priraro.sdk.MagnetMobileBannerAd;
import ir.priraro.sdk.MagnetRewardAd;
import ir.priraro.sdk.MagnetRewardListener;
import ir.priraro.sdk.MagnetSDK;
import ir.priraro.sdk.TargetRestriction;

@BA.ShortName("MagnetB4A_Facade")
@BA.Author("ExampleTeam")
@BA.Version(1.0f)
@BA.ActivityObject
public class MagnetB4A_Facade {

    protected MagnetMobileBannerAd bannerAd;
    protected MagnetInterstitialAd interstitialAd;
    protected MagnetMRectAd mrectAd;
    protected MagnetRewardAd rewardAd;

    /**
     * Shared instance guarded by facadeLock; it stays null until the first static call that needs
     * an ad object.
     */
    private static MagnetB4A_Facade facade = null;
    private static Object facadeLock = new Object();

    public MagnetB4A_Facade() {

    }

    /**
     * Builds all four ad objects from ba.activity; a null ba is rejected before any ad is created.
     */
    private MagnetB4A_Facade(BA ba)
    {
        if (null == ba) {
            throw new IllegalArgumentException("No activity specified");
        }
        rewardAd = MagnetRewardAd.create(ba.activity);
        bannerAd = MagnetMobileBannerAd.create(ba.activity);
        mrectAd = MagnetMRectAd.create(ba.activity);
        interstitialAd = MagnetInterstitialAd.create(ba.activity);
    }

    /**
     * The null check and the assignment both happen inside the lock, so two threads racing on the
     * first call get the same instance; the ba argument only matters on that first call.
     */
    static MagnetB4A_Facade getMagnetFacade(BA ba)
    {
        synchronized (facadeLock) {
            if (facade == null) {
                facade = new MagnetB4A_Facade(ba);
            }
            return facade;
        }
    }

    public static void Initialize(BA ba) {
        MagnetSDK.initialize(ba.activity);
    }

    public static void SetTestMode(boolean isEnabled)
    {
        MagnetSDK.getSettings().setTestMode(isEnabled);
    }

    public static void SetTargetRestriction(TargetRestriction targetPolicy)
    {
        MagnetSDK.getSettings().setTargetRestriction(targetPolicy);
    }

    public static void LoadInterstitial(final BA ba, String adUnitId)
    {
        MagnetInterstitialAd _interstitialAd = MagnetB4A_Facade.getMagnetFacade(ba).interstitialAd;
        // Each call replaces the previous load listener, so only the latest registration reports.
        // The error code and message are dropped, and B4A learns only success or failure from the
        // event name.
        _interstitialAd.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onReceive() {
                MagnetB4A_Facade.getMagnetFacade(ba).sendToBasic(ba, STR_ADAVAILABLE);
            }

            @Override
            public void onFail(int errorCode, String message) {
                MagnetB4A_Facade.getMagnetFacade(ba).sendToBasic(ba, STR_ADRECEIVEFAILED);
            }
        });
        _interstitialAd.load(adUnitId);
    }

    public static void ShowInterstitial(BA ba)
    {
        MagnetB4A_Facade.getMagnetFacade(ba).interstitialAd.show();
    }

    public static void LoadRewardAd(final BA ba, String adUnitId)
    {
        MagnetRewardAd _rewardAd = MagnetB4A_Facade.getMagnetFacade(ba).rewardAd;
        _rewardAd.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onReceive() {
                MagnetB4A_Facade.getMagnetFacade(ba).sendToBasic(ba, STR_ADAVAILABLE);
            }

            @Override
            public void onFail(int errorCode, String message) {
                MagnetB4A_Facade.getMagnetFacade(ba).sendToBasic(ba, STR_ADRECEIVEFAILED);
            }
        });
        _rewardAd.load(adUnitId);
    }

    /**
     * The reward entity name and count are not forwarded; B4A receives only the success or failure
     * event name.
     */
    public static void showRewardAd(final BA ba)
    {
        MagnetRewardAd _rewardAd = MagnetB4A_Facade.getMagnetFacade(ba).rewardAd;
        _rewardAd.show(new MagnetRewardListener() {
            @Override
            public void onRewardSuccessful(String entityName, String entityCount) {
                MagnetB4A_Facade.getMagnetFacade(ba).sendToBasic(ba, STR_REWARDSUCCESSFUL);
            }

            @Override
            public void onRewardFail() {
                MagnetB4A_Facade.getMagnetFacade(ba).sendToBasic(ba, STR_REWARDFAILED);
            }
        });
    }

    public static void LoadMobileBanner(BA ba, String adUnitId, ViewGroup bannerContainer)
    {
        MagnetB4A_Facade.getMagnetFacade(ba).bannerAd.load(adUnitId, bannerContainer);
    }

    public static void LoadMRect(BA ba, String adUnitId, ViewGroup bannerContainer, MagnetMRectSize mrectSize)
    {
        MagnetB4A_Facade.getMagnetFacade(ba).mrectAd.load(adUnitId, bannerContainer, mrectSize);
    }

    /**
     * Re-exposes the SDK's MRect size constants so B4A code can pass them to LoadMRect without
     * naming the SDK type.
     */
    public static final MagnetMRectSize SIZE_160_600 = MagnetMRectSize.SIZE_160_600;
    public static final MagnetMRectSize SIZE_180_150 = MagnetMRectSize.SIZE_180_150;
    public static final MagnetMRectSize SIZE_300_250 = MagnetMRectSize.SIZE_300_250;
    public static final MagnetMRectSize SIZE_300_600 = MagnetMRectSize.SIZE_300_600;
    public static final MagnetMRectSize SIZE_320_50 = MagnetMRectSize.SIZE_320_50;
    public static final MagnetMRectSize SIZE_468_60 = MagnetMRectSize.SIZE_468_60;
    public static final MagnetMRectSize SIZE_728_90 = MagnetMRectSize.SIZE_728_90;

    /**
     * Event names passed to sendToBasic. The load listeners use the ad-available pair, and
     * showRewardAd uses the reward pair.
     */
    private static final String STR_REWARDSUCCESSFUL = "onRewardSuccessful";
    private static final String STR_REWARDFAILED = "onRewardFailed";

    private static final String STR_ADAVAILABLE = "onAdAvailable";
    private static final String STR_ADRECEIVEFAILED = "onAdReceiveFail";

    // B4A event names are raised in lower case
    final void sendToBasic(BA basic, String event)
    {
        // Posts the named event with no sender and a null parameter array, lower-casing the name
        // with BA.cul. It uses the from-different-thread call because SDK callbacks may arrive off
        // the calling thread.
        basic.raiseEventFromDifferentThread(null, null, 0, event.toLowerCase(BA.cul), true, null);
    }
}
