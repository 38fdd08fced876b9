/*
 * Base for the SDK's ad types: it fetches an ad impression, keeps it and hands it to the subclass
 * through onAdReady. loadAd starts an ImpressionFetchTask, which answers through onImpressionReady
 * or notifyLoadFailed; both clear the loading flag so the next load can start. When the timer is
 * enabled, each received impression schedules a repeating refetch at the server's refresh
 * interval. Listener callbacks are posted to the main thread through SdkUtils.runOnMainThread.
 */
package ir.priraro.sdk;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

abstract class AdBase {
	
	/**
	 * Static, so it is shared by every ad instance; each constructor and each setContext call
	 * replaces it for all of them.
	 */
	protected static Context appContext;
	private boolean rewarded = false;
	private boolean timerEnabled = false;
	/**
	 * Set by loadAd and cleared when a fetch succeeds or fails, so while a fetch is in flight,
	 * further loadAd calls do nothing.
	 */
	private boolean loading = false;
	protected String adUnitId;
	protected MagnetStepType stepType;
	protected ViewGroup container;
	private Timer impressionTimer;
	private ImpressionDetail impressionDetail;
	private int width = 0, height = 0;
	/**
	 * Never null after construction, because the constructor installs no-op listeners; the null
	 * checks in the notify methods only matter if a caller sets null.
	 */
	protected MagnetAdLoadListener adLoadListener;
	protected MagnetRewardListener rewardListener;
	
	protected static void setContext(Context context) {
		appContext = context;
	}

	Context getContext() {
		return appContext;
	}

	ImpressionDetail getImpressionDetail() {
		return impressionDetail;
	}

	String getAdUnitId() {
		return adUnitId;
	}

	MagnetStepType getStepType() {
		return stepType;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	void setWidth(int width) {
		this.width = width;
	}

	void setHeight(int height) {
		this.height = height;
	}

	public void setAdLoadListener(MagnetAdLoadListener adLoadListener) {
		this.adLoadListener = adLoadListener;
	}

	public void setRewardListener(MagnetRewardListener rewardListener) {
		this.rewardListener = rewardListener;
	}

	protected AdBase(Context context, final MagnetStepType stepType,
			final boolean timerEnabled, final boolean rewarded) {
		appContext = context;
		this.stepType = stepType;
		adLoadListener = new MagnetAdLoadListener() {
			@Override
			public void onReceive() {
				
			}
			@Override
			public void onFail(int errorCode, String errorMessage) {
				
			}
			
		};
		rewardListener = new MagnetRewardListener() {
			
			@Override
			public void onRewardSuccessful(String verificationToken, String trackingId) {
				
			}
			
			@Override
			public void onRewardFail() {
				
			}
		};
		this.timerEnabled = timerEnabled;
		this.rewarded = rewarded;
	}

	/**
	 * A call made while a fetch is pending is dropped entirely, including its adUnitId and
	 * container; the earlier values stay in use.
	 */
	protected void loadAd(String adUnitId, ViewGroup container) {
		if (!loading) {
			loading = true;
			this.adUnitId = adUnitId;
			this.container = container;
			ImpressionFetchTask fetchTask = new ImpressionFetchTask(this);
			fetchTask.execute();
		}
	}

	/**
	 * Runs on whichever thread the fetch callback uses, not necessarily the main thread, so only
	 * the listener call is posted to the main thread.
	 */
	void onImpressionReady(final ImpressionDetail impressionDetail) {
		this.impressionDetail = impressionDetail;
		if (timerEnabled) {
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// The timer ends once the container's activity is finishing. Otherwise the
					// refetch is skipped while the container is hidden, the keyguard is up or an
					// interstitial is showing, and the timer keeps running.
					if (container.getContext() instanceof Activity
							&& ((Activity) container.getContext()).isFinishing()) {
						impressionTimer.cancel();
					} else if (isShowable()) {
						ImpressionFetchTask fetchTask = new ImpressionFetchTask(
								AdBase.this);
						fetchTask.execute();
					}
				}
			};
			// Each timed refetch comes back through this method, so the old timer is cancelled
			// first; otherwise every refresh would add another timer, and fetches would multiply.
			if (null != impressionTimer) {
				impressionTimer.cancel();
			}
			impressionTimer = new Timer();
			long delay = impressionDetail.getRefreshInterval();
			// The refresh interval is both the first delay and the period; for example, 30000 ms
			// gives fetches at 30 s, then every 30 s after each reschedule.
			impressionTimer.scheduleAtFixedRate(task, delay, delay);
		}
		SdkUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if(null != adLoadListener){
					adLoadListener.onReceive();
				}
			}
		});
		// Cleared before onAdReady, so a subclass may start another load from inside onAdReady.
		loading = false;
		onAdReady();
	}

	abstract void onAdReady();

	/**
	 * Only clears loading; the timer and impression from an earlier success stay as they were.
	 */
	void notifyLoadFailed(final int errorCode, final String errorMessage) {
		SdkUtils.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(null != adLoadListener){
					adLoadListener.onFail(errorCode, errorMessage);
				}
			}
		});
		loading = false;
	}
	
	void notifyRewardSuccess(final String verificationToken, final String trackingId){
		SdkUtils.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(null != rewardListener){
					rewardListener.onRewardSuccessful(verificationToken, trackingId);
				}
			}
		});
	}
	
	void notifyRewardFail(){
		SdkUtils.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(null != rewardListener){
					rewardListener.onRewardFail();
				}
			}
		});
	}

	/**
	 * container must be non-null here, so a timer-enabled ad needs a container passed to loadAd.
	 */
	private boolean isShowable() {
		KeyguardManager keyguardManager = (KeyguardManager) appContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
		return container.isShown() && !locked
				&& AdStepDisplayer.isInterstitialShowing() == false;
	}
	
	public boolean isRewarded(){
		return rewarded;
	}
}
