/*
 * Bridges the SDK's reward ad to Unity. Static entry points fetch a lazily created singleton built
 * from the first Activity passed in, and every load, show and readiness call acts on its one
 * reward ad. Results return to Unity through UnitySendMessage, which calls onMagnetEventReceived
 * with a string message on the game object named by setUnityAdListener. Until that method has run,
 * sendToCSharp drops every message.
 */
package ir.priraro.facade;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import ir.priraro.sdk.MagnetAdLoadListener;
import ir.priraro.sdk.MagnetRewardAd;
import ir.priraro.sdk.MagnetRewardListener;
import ir.priraro.sdk.MagnetSDK;
import ir.priraro.sdk.TargetRestriction;

public class MagnetUnityFacade {

    protected MagnetRewardAd rewardAd;

    private static MagnetUnityFacade facade = null;
    private static Object facadeLock = new Object();


    /**
     * Separator inside messages. For example, a successful reward with entityCount "5" and
     * entityName "coin" is sent as "REWARDSUCCESSFUL|5|coin".
     */
    String delimiter = "|";
    public static final String STR_REWARDSUCCESSFUL = "REWARDSUCCESSFUL";
    public static final String STR_REWARDFAILED = "REWARDFAILED";
    public static final String STR_RECEIVED = "RECEIVED";

    public MagnetUnityFacade(Activity activity) {
        if (null == activity) {
            throw new IllegalArgumentException("No activity specified");
        }
        rewardAd = MagnetRewardAd.create(activity);
    }

    /**
     * Only the first caller's activity is used to build the instance; later activities are ignored
     * for construction.
     */
    public static MagnetUnityFacade getMagnetFacade(Activity activity)
    {
        synchronized (facadeLock) {
            if (facade == null) {
                facade = new MagnetUnityFacade(activity);
            }
            return facade;
        }
    }

    public static void Initialize(Activity activity) {
        MagnetSDK.initialize(activity);
    }

    public static void SetTestMode(boolean isEnabled)
    {
        MagnetSDK.getSettings().setTestMode(isEnabled);
    }

    public static void SetTargetRestriction(TargetRestriction targetPolicy)
    {
        MagnetSDK.getSettings().setTargetRestriction(targetPolicy);
    }

    public static void ShowInterstitial(Activity activity)
    {
        MagnetUnityFacade facade = getMagnetFacade(activity);
        facade.showInterstitial(activity);
    }

    /**
     * Shows the reward ad and reports the outcome. A success carries count and name; a failure
     * sends the bare "REWARDFAILED" with no fields.
     */
    public void showInterstitial(final Activity activity)
    {

        MagnetUnityFacade.getMagnetFacade(activity).rewardAd.show(new MagnetRewardListener() {
            @Override
            public void onRewardSuccessful(String entityName, String entityCount) {
                String rewardString = entityCount + delimiter + entityName;
                MagnetUnityFacade.getMagnetFacade(activity).sendToCSharp(STR_REWARDSUCCESSFUL + delimiter + rewardString);
            }

            @Override
            public void onRewardFail() {
                MagnetUnityFacade.getMagnetFacade(activity).sendToCSharp(STR_REWARDFAILED);
            }
        });
    }

    public static void LoadInterstitial(Activity activity, String adUnitId)
    {
        MagnetUnityFacade facade = getMagnetFacade(activity);
        facade.loadInterstitial(adUnitId);
    }

    public void loadInterstitial(String adUnitId) {
        rewardAd.load(adUnitId);
    }

    public static String IsAdReady(Activity activity) {
        MagnetUnityFacade facade = getMagnetFacade(activity);
        return facade.isAdReady(activity);
    }

    /**
     * Returns "true" or "false" as text, because the value crosses to C# as a string.
     */
    public String isAdReady(Activity activity) {
        return String.valueOf(rewardAd.isAdReady());
    }


    /**
     * Static and shared by all callers; a later setUnityAdListener call redirects messages to the
     * new game object.
     */
    private static String gameObjectToNotify;
    public static void setUnityAdListener(final Activity activity,String gameObject){
        gameObjectToNotify = gameObject;
        // Each call replaces the reward ad's load listener, and only a successful load is
        // reported, as "RECEIVED".
        MagnetUnityFacade.getMagnetFacade(activity).rewardAd.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onReceive() {
                MagnetUnityFacade.getMagnetFacade(activity).sendToCSharp(STR_RECEIVED);
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    public void sendToCSharp(String message)
    {
        if(gameObjectToNotify != null) {
            UnityPlayer.UnitySendMessage(gameObjectToNotify, "onMagnetEventReceived", message);
        }
    }
}
