/*
 * Connects the mediation layer's rewarded video and interstitial calls to one shared VunglePub
 * instance and routes the SDK's callbacks back to listeners stored per placement id. The first
 * initRewardedVideo or initInterstitial call made while the state is NOT_INIT starts the SDK
 * through initSdk. onSuccess and onFailure then answer every listener registered so far. Later
 * init calls are answered directly from the stored state. Ad events are matched by placement id
 * against the rewarded video map first and the interstitial map second. The pending-load set makes
 * interstitial availability updates reach a listener only after a load request.
 */
package com.ironsource.adapters.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.RewardedVideoSmash;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class VungleAdapter extends AbstractAdapter implements VungleAdEventListener, VungleInitListener {

    /**
     * Version strings returned as they are by getVersion and getCoreSDKVersion.
     */
    private final static String VERSION = "4.0.2";
    private final static String CORE_SDK_VERSION = "5.3.2";

    /**
     * Holds "Rewarded Video" and/or "Interstitial" for each ad unit whose init was called, so
     * onSuccess and onFailure notify only those listener maps. It is created lazily and stays null
     * until an init passes the parameter check.
     */
    private Set<String> mInitiatedAdUnits;
    /**
     * Captured once, in initSdk, so only the user id of the call that started the SDK is later set
     * as the incentivized user id in showRewardedVideo.
     */
    private String mCurrentUserId;
    // Placements with an interstitial load pending
    private Set<String> mPendingLoadPlacements = new HashSet<>();

    // initial state variables
    private EInitState mInitState = EInitState.NOT_INIT;

    // params
    private final String APP_ID = "AppID";
    /**
     * Both keys are read with optString, so a missing key gives an empty value that the
     * TextUtils.isEmpty checks in the init methods reject.
     */
    private final String PLACEMENT_ID = "PlacementId";

    /**
     * Moves NOT_INIT to INIT_IN_PROGRESS in initSdk, then to INIT_SUCCESS or INIT_FAIL from the
     * SDK callbacks. No code moves it back, so a failed init is never retried here.
     */
    private enum EInitState {
        NOT_INIT,
        INIT_IN_PROGRESS,
        INIT_SUCCESS,
        INIT_FAIL
    }

    /**
     * Assigned in initSdk and null before it runs, which is why the lifecycle, show and ready
     * methods test it first.
     */
    private VunglePub mVunglePub;

    public static VungleAdapter startAdapter(String providerName) {
        return new VungleAdapter(providerName);
    }

    /**
     * Private so that instances are made only through startAdapter.
     */
    private VungleAdapter(String providerName) {
        super(providerName);
    }

    /**
     * Synchronized together with getCurrentInitState so that the state written by SDK callbacks
     * and read by the init methods goes through the same lock.
     */
    private synchronized void setInitState(EInitState state) {
        log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ":init state changed from " + mInitState + " to " + state + ")", 1);
        mInitState = state;
    }

    private synchronized EInitState getCurrentInitState() {
        return mInitState;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public void onResume(Activity activity) {

        // Forwards the activity lifecycle only once initSdk has fetched the SDK instance. Before
        // that it does nothing.
        if (mVunglePub != null) {
            mVunglePub.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {

        if (mVunglePub != null) {
            mVunglePub.onPause();
        }
    }

    @Override
    public void initRewardedVideo(final Activity activity, String appKey, String userId, JSONObject config, RewardedVideoSmashListener rewardedVideoListener) {
        // Without both ids the placement is reported unavailable and is neither registered nor
        // added to the initiated units.
        if (TextUtils.isEmpty(config.optString(APP_ID)) || TextUtils.isEmpty(config.optString(PLACEMENT_ID))) {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            }
            return;
        }

        // Registering the listener under its placement id lets the SDK callbacks find it. A second
        // init for the same placement replaces the earlier listener.
        if (!TextUtils.isEmpty(config.optString(PLACEMENT_ID)) && rewardedVideoListener != null) {
            mRewardedVideoPlacementToListenerMap.put(config.optString(PLACEMENT_ID), rewardedVideoListener);
        }

        addInitiatedAdUnit("Rewarded Video");

        HashSet<String> placementsSet = new HashSet<>();
        // INIT_IN_PROGRESS has no case. The call only registers the listener and waits for
        // onSuccess or onFailure, which walk the whole map.
        switch (getCurrentInitState()) {
            case NOT_INIT:
                if (rewardedVideoListener != null) {
                    // Casts the listener to RewardedVideoSmash to collect every placement id
                    // configured for this provider, so the SDK is initialized with all of them at
                    // once. With a null listener the set stays empty.
                    placementsSet = ((RewardedVideoSmash) rewardedVideoListener).getAllSettingsForProvider(PLACEMENT_ID);
                }
                initSdk(activity, config.optString(APP_ID), userId, placementsSet);
                break;
            case INIT_SUCCESS:
                // Once the SDK is ready, a playable placement is reported at once. Otherwise a
                // load is requested, and its result arrives through onAdAvailabilityUpdate.
                if (mVunglePub.isAdPlayable(config.optString(PLACEMENT_ID))) {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                    }
                }
                else {
                    mVunglePub.loadAd(config.optString(PLACEMENT_ID));
                }
                break;
            case INIT_FAIL:
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
                }
                break;
        }
    }

    private void initSdk(final Activity activity, final String appKey, final String userId, HashSet<String> placementsSet) {
        setInitState(EInitState.INIT_IN_PROGRESS);

        // The SDK's init takes the placements as an array, so the set is copied into one sized to
        // match it.
        final String[] placementList = placementsSet.toArray(new String[placementsSet.size()]);

        mVunglePub = VunglePub.getInstance();
        mCurrentUserId = userId;
        // Init and listener registration are posted to the UI thread. clearAndSetEventListeners
        // replaces any earlier SDK listeners with this adapter alone, so all ad events reach the
        // callbacks below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVunglePub.init(activity, appKey, placementList, VungleAdapter.this);
                mVunglePub.clearAndSetEventListeners(new VungleAdEventListener[]{VungleAdapter.this});
            }
        });
    }

    /**
     * Being a set, it keeps each unit name once however many placements init it.
     */
    private void addInitiatedAdUnit(String adUnit) {
        if (mInitiatedAdUnits == null) {
            mInitiatedAdUnits = new HashSet<>();
        }
        mInitiatedAdUnits.add(adUnit);
    }

    @Override
    public void loadInterstitial(JSONObject config, InterstitialSmashListener listener) {
        // A placement that is already playable is reported ready without being marked pending.
        if (mVunglePub.isAdPlayable(config.optString(PLACEMENT_ID))) {
            if (listener != null) {
                listener.onInterstitialAdReady();
            }
        } else {
            // Marks the placement so that onAdAvailabilityUpdate reports ready or load-failed to
            // the interstitial listener only for a load this adapter asked for. Availability
            // updates that arrive without a pending load are ignored for interstitials.
            mPendingLoadPlacements.add(config.optString(PLACEMENT_ID));
            mVunglePub.loadAd(config.optString(PLACEMENT_ID));
        }
    }

    @Override
    public void showInterstitial(JSONObject config, InterstitialSmashListener listener) {
        // Interstitials play with the SDK's global ad config. When there is no instance or no
        // playable ad, the listener gets a no-ads show failure.
        if (mVunglePub != null && mVunglePub.isAdPlayable(config.optString(PLACEMENT_ID))) {
            mVunglePub.playAd(config.optString(PLACEMENT_ID), mVunglePub.getGlobalAdConfig());

        } else if (listener != null) {
            listener.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"));
        }
    }

    @Override
    public boolean isInterstitialReady(JSONObject config) {
        // Requires an initialized SDK as well as a playable placement. Rewarded availability uses
        // the same test.
        return mVunglePub != null && mVunglePub.isInitialized() && mVunglePub.isAdPlayable(config.optString(PLACEMENT_ID));
    }

    /**
     * Left empty because rewarded loads are started by initRewardedVideo, onSuccess, onAdEnd and
     * showRewardedVideo's failure path reports.
     */
    @Override
    public void fetchRewardedVideo(JSONObject config) {
    }

    @Override
    public void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener) {

        if (mVunglePub != null) {
            if (mVunglePub.isAdPlayable(config.optString(PLACEMENT_ID))) {
                // A fresh AdConfig is built for each show so that the stored user id is attached
                // to the reward.
                AdConfig adConfig = new AdConfig();
                adConfig.setIncentivizedUserId(mCurrentUserId);
                mVunglePub.playAd(config.optString(PLACEMENT_ID), adConfig);

            } else if (listener != null) {
                // A failed show also reports the placement unavailable. Before the SDK exists,
                // nothing is reported at all.
                listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
                listener.onRewardedVideoAvailabilityChanged(false);
            }
        }
    }

    @Override
    public boolean isRewardedVideoAvailable(JSONObject config) {
        return mVunglePub != null && mVunglePub.isInitialized() && mVunglePub.isAdPlayable(config.optString(PLACEMENT_ID));
    }

    @Override
    public void initInterstitial(final Activity activity, String appKey, String userId, JSONObject config, InterstitialSmashListener listener) {
        // Missing ids give an init failure with "Missing params" instead of the silent
        // unavailability used for rewarded video.
        if (TextUtils.isEmpty(config.optString(APP_ID)) || TextUtils.isEmpty(config.optString(PLACEMENT_ID))) {
            if (listener != null) {
                listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Missing params", "Interstitial"));
            }
            return;
        }

        if (!TextUtils.isEmpty(config.optString(PLACEMENT_ID)) && listener != null) {
            mInterstitialPlacementToListenerMap.put(config.optString(PLACEMENT_ID), listener);
        }

        addInitiatedAdUnit("Interstitial");

        HashSet<String> placementsSet = new HashSet<>();
        switch (getCurrentInitState()) {
            case NOT_INIT:
                if (listener != null) {
                    placementsSet = ((InterstitialSmash) listener).getAllSettingsForProvider(PLACEMENT_ID);
                }
                initSdk(activity, config.optString(APP_ID), userId, placementsSet);
                break;
            // After a successful init, interstitials only confirm init. Loading waits for
            // loadInterstitial.
            case INIT_SUCCESS:
                if (listener != null) {
                    listener.onInterstitialInitSuccess();
                }
                break;
            case INIT_FAIL:
                if (listener != null) {
                    listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Init Failed", "Interstitial"));
                }
                break;
        }
    }

    @Override
    public void onSuccess() {

        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onSuccess()", 1);
        setInitState(EInitState.INIT_SUCCESS);

        if (mInitiatedAdUnits != null) {
            if (mInitiatedAdUnits.contains("Rewarded Video")) {
                // For each registered rewarded placement, one that is playable is announced as
                // available. The others get a load, and its outcome comes back through
                // onAdAvailabilityUpdate.
                for (Map.Entry<String, RewardedVideoSmashListener> smash : mRewardedVideoPlacementToListenerMap.entrySet()) {
                    if (mVunglePub.isAdPlayable(smash.getKey())) {
                        if (smash.getValue() != null) {
                            smash.getValue().onRewardedVideoAvailabilityChanged(true);
                        }
                    } else {

                        mVunglePub.loadAd(smash.getKey());
                    }
                }
            }

            if (mInitiatedAdUnits.contains("Interstitial")) {
                // Interstitial listeners are only told that init succeeded. Their loads are
                // requested separately.
                for (Map.Entry<String, InterstitialSmashListener> smash : mInterstitialPlacementToListenerMap.entrySet()) {
                    if (smash.getValue() != null) {
                        smash.getValue().onInterstitialInitSuccess();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {

        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onFailure()", 1);
        setInitState(EInitState.INIT_FAIL);

        if (mInitiatedAdUnits != null) {
            if (mInitiatedAdUnits.contains("Rewarded Video")) {

                for (Map.Entry<String, RewardedVideoSmashListener> smash : mRewardedVideoPlacementToListenerMap.entrySet()) {
                    if (smash.getValue() != null) {
                        smash.getValue().onRewardedVideoAvailabilityChanged(false);
                    }
                }
            }

            if (mInitiatedAdUnits.contains("Interstitial")) {

                for (Map.Entry<String, InterstitialSmashListener> smash : mInterstitialPlacementToListenerMap.entrySet()) {
                    if (smash.getValue() != null) {
                        smash.getValue().onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Init Failed", "Interstitial"));
                    }
                }
            }
        }
    }

    @Override
    public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdEnd(wasSuccessfulView: " + wasSuccessfulView + ", wasCallToActionClicked:" + wasCallToActionClicked + ")", 1);

        if (mRewardedVideoPlacementToListenerMap.get(placementReferenceId) != null) {
            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAdEnded();

            if (wasSuccessfulView) {
                mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAdRewarded();
            }

            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAdClosed();

            // preload next ad for placement if needed
            boolean isPlayable = mVunglePub.isAdPlayable(placementReferenceId);
            // Availability is reported after the close, so the listener learns whether another ad
            // can play right away.
            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAvailabilityChanged(isPlayable);

            if (!isPlayable){
                mVunglePub.loadAd(placementReferenceId);
            }
        } else if (mInterstitialPlacementToListenerMap.get(placementReferenceId) != null) {
            // For interstitials, a click is reported only when the call to action was used, and
            // always before closed.
            if (wasCallToActionClicked) {
                mInterstitialPlacementToListenerMap.get(placementReferenceId).onInterstitialAdClicked();
            }

            mInterstitialPlacementToListenerMap.get(placementReferenceId).onInterstitialAdClosed();
        }
    }

    @Override
    public void onAdStart(String placementReferenceId) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdStart, placementReferenceId: " + placementReferenceId, 1);

        if (mRewardedVideoPlacementToListenerMap.get(placementReferenceId) != null) {
            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAdOpened();
            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAdStarted();
        } else if (mInterstitialPlacementToListenerMap.get(placementReferenceId) != null) {
            mInterstitialPlacementToListenerMap.get(placementReferenceId).onInterstitialAdOpened();
            mInterstitialPlacementToListenerMap.get(placementReferenceId).onInterstitialAdShowSucceeded();
        }
    }

    @Override
    public void onUnableToPlayAd(String placementReferenceId, String reason) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onUnableToPlayAd, placementReferenceId: " + placementReferenceId, 1);

        if (mRewardedVideoPlacementToListenerMap.get(placementReferenceId) != null) {
            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAvailabilityChanged(false);
            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
        } else if (mInterstitialPlacementToListenerMap.get(placementReferenceId) != null) {
            mInterstitialPlacementToListenerMap.get(placementReferenceId).onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"));
        }
    }

    @Override
    public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onAdAvailabilityUpdate, placementReferenceId: " + placementReferenceId + ", isAdAvailable: " + isAdAvailable, 1);

        if (mRewardedVideoPlacementToListenerMap.get(placementReferenceId) != null) {
            mRewardedVideoPlacementToListenerMap.get(placementReferenceId).onRewardedVideoAvailabilityChanged(isAdAvailable);

        } else if (mInterstitialPlacementToListenerMap.get(placementReferenceId) != null && mPendingLoadPlacements.remove(placementReferenceId)) {

            if (isAdAvailable) {
                mInterstitialPlacementToListenerMap.get(placementReferenceId).onInterstitialAdReady();
            } else {
                mInterstitialPlacementToListenerMap.get(placementReferenceId).onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("No Ads"));
            }
        }
    }
}
