package com.ironsource.adapters.adcolony;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.InterstitialSmash;
import com.ironsource.mediationsdk.RewardedVideoSmash;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class AdColonyAdapter extends AbstractAdapter {

    // Adapter Version & AdColony Core SDK Version
    private static final String VERSION                         = "4.0.1";
    private static final String CORE_SDK_VERSION                = "3.2.1";

    // Constants for configurations (app ID, zone ID, etc..)
    private final String        APP_ID                          = "appID";
    private final String        ZONE_ID                         = "zoneId";

    // Used to make sure we initialize only once
    private Boolean             mAlreadyInitiated               = false;

    // Zones whose interstitial load is pending a ready callback
    private HashSet<String>     mPendingLoadZones               = new HashSet<>();

    // Instance of interstitial listener so we would use the same listener every time we load interstitial
    private AdColonyInterstitialListener mAdColonyInterstitialListener;
    // Instance of rewarded video listener so we would use the same listener every time we load rewarded video
    private AdColonyInterstitialListener mAdColonyRewardedVideoListener;
    // Instance of reward listener so we would use the same rewarded listener every time we load rewarded video
    private AdColonyRewardListener      mAdColonyRewardListener;

    // Loaded ads by their zone id
    private Map<String, AdColonyInterstitial> mZoneToAdMap = new HashMap<>();

    // Getting the adapter version
    @Override
    public String getVersion() {
        return VERSION;
    }

    // Getting the sdk version
    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    // Create and start the adapter
    public static AdColonyAdapter startAdapter(String providerName) {
        return new AdColonyAdapter(providerName);
    }

    private AdColonyAdapter(String providerName) {
        super(providerName);
    }

    // Sends updated age restrictions state
    @Override
    public void setAge(int age) {
        try {
            AdColony.getAppOptions().getUserMetadata().setUserAge(age);
        } catch (Exception exception) {
        }
    }

    // Sends updated gender restrictions state
    @Override
    public void setGender(String gender) {
        try {
            AdColony.getAppOptions().getUserMetadata().setUserGender(gender);
        } catch (Exception exception) {
        }
    }

    /*** INITIALIZATION API ***/

    /**
     * Initializing the network configuration
     */
    private synchronized void init(final Activity activity, final String userId, final String type,
                                   final String appId, final String rvZoneId, final HashSet<String> allZoneIds) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locks the current Boolean object, but the assignment below replaces the field
                // with another instance, so later runs lock a different object; the guard against
                // a second configure comes from running on the UI thread and from the flag check.
                synchronized (mAlreadyInitiated) {
                    // Configuring AdColony SDK if needed
                    if (!mAlreadyInitiated) {
                        AdColonyAppOptions adColonyAppOption = new AdColonyAppOptions();
                        adColonyAppOption.setUserID(userId);
                        adColonyAppOption.setUserMetadata(new AdColonyUserMetadata());

                        // AdColony is configured once with every zone known for this provider,
                        // gathered from all smashes, because zones left out of the first configure
                        // call are not passed again. A later init for the other ad unit type skips
                        // this step and reuses that configuration.
                        AdColony.configure(activity, adColonyAppOption, appId, allZoneIds.toArray(new String[allZoneIds.size()]));
                        mAlreadyInitiated = true;
                    }
                    // Runs on every init call, even after the SDK was configured: interstitial
                    // smashes get init success straight away, while rewarded video starts a load,
                    // since its availability comes only from a filled request.
                    if (type.equals("IS")) {
                        for (Map.Entry<String, InterstitialSmashListener> pair : mInterstitialPlacementToListenerMap.entrySet()) {
                            if (pair.getValue() != null) {
                                pair.getValue().onInterstitialInitSuccess();
                            }
                        }
                    } else if (type.equals("RV")) {
                        // rvZoneId is null only on the interstitial path; a rewarded init has
                        // already returned early on an empty zone.
                        if (rvZoneId != null) {
                            loadRewardedVideo(rvZoneId);
                        }
                    }
                }
            }
        });
    }

    /*** REWARDED VIDEO API ***/

    private void loadRewardedVideo(String zoneId) {
        // Creating the reward listener
        if (mAdColonyRewardListener == null) {
            // One reward listener is shared by all rewarded zones and routes each reward to its
            // smash by the zone id. Nothing is sent when the reward is not a success or the zone
            // has no registered smash.
            mAdColonyRewardListener = new AdColonyRewardListener() {
                // Sending rewarded callback when needed
                @Override
                public void onReward(AdColonyReward adColonyReward) {
                    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL,
                            getProviderName() + " :RewardedVideo:onReward", 0);
                    try {
                        RewardedVideoSmashListener rewardedVideoSmashListener = mRewardedVideoPlacementToListenerMap.get(adColonyReward.getZoneID());
                        if (adColonyReward.success() && rewardedVideoSmashListener != null) {
                            rewardedVideoSmashListener.onRewardedVideoAdRewarded();
                        }
                    } catch (Throwable t) {
                        IronSourceLoggerManager.getLogger().logException(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK,
                                getProviderName() + ":onReward()", t);
                    }
                }
            };
        }

        // Creating the rewarded video listener
        if (mAdColonyRewardedVideoListener == null) {
            // A single listener is kept so requests for every rewarded zone deliver their
            // callbacks to the same place; callbacks are matched back to smashes by zone id.
            mAdColonyRewardedVideoListener = new AdColonyInterstitialListener() {
                // This event is received when an ad is successfully loaded.
                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :RewardedVideo:onRequestFilled():", 0);
                    if (adColonyInterstitial != null && !TextUtils.isEmpty(adColonyInterstitial.getZoneID())) {
                        // Ads are keyed by zone only, so rewarded and interstitial ads share this
                        // map. A newer fill for a zone replaces the older ad.
                        mZoneToAdMap.put(adColonyInterstitial.getZoneID(), adColonyInterstitial);
                        // Only the filled zone's smash is told availability is true.
                        RewardedVideoSmashListener rewardedVideoSmashListener = mRewardedVideoPlacementToListenerMap.get(adColonyInterstitial.getZoneID());
                        if (rewardedVideoSmashListener != null) {
                            rewardedVideoSmashListener.onRewardedVideoAvailabilityChanged(true);
                        }
                    }
                }

                // This event is received when the ad request for this zone is not filled.
                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :RewardedVideo:onRequestNotFilled():zone: " + zone.getZoneID(), 0);
                    RewardedVideoSmashListener rewardedVideoSmashListener = mRewardedVideoPlacementToListenerMap.get(zone.getZoneID());
                    if (rewardedVideoSmashListener != null) {
                        rewardedVideoSmashListener.onRewardedVideoAvailabilityChanged(false);
                    }
                }

                // This event is received when an ad is successfully opened.
                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":RewardedVideo:onOpened():", 0);
                    RewardedVideoSmashListener rewardedVideoSmashListener = mRewardedVideoPlacementToListenerMap.get(ad.getZoneID());

                    if (rewardedVideoSmashListener != null) {
                        rewardedVideoSmashListener.onRewardedVideoAdOpened();
                        // AdColony has no separate start event, so opened and started are reported
                        // together.
                        rewardedVideoSmashListener.onRewardedVideoAdStarted();
                    }
                }

                // This event is received when an ad is closed
                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + ":RewardedVideo:onClosed():", 0);
                    RewardedVideoSmashListener rewardedVideoSmashListener = mRewardedVideoPlacementToListenerMap.get(ad.getZoneID());

                    if (rewardedVideoSmashListener != null) {
                        rewardedVideoSmashListener.onRewardedVideoAdEnded();
                        // Ended is sent before closed to keep the expected event order. The shown
                        // ad stays in the map; later availability checks rely on isExpired to drop
                        // it.
                        rewardedVideoSmashListener.onRewardedVideoAdClosed();
                    }
                }

                // This event is received when a user clicks an ad.
                @Override
                public void onClicked(AdColonyInterstitial adColonyInterstitial) {
                    log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :RewardedVideo:onClicked():", 0);
                    RewardedVideoSmashListener rewardedVideoSmashListener = mRewardedVideoPlacementToListenerMap.get(adColonyInterstitial.getZoneID());
                    if (rewardedVideoSmashListener != null) {
                        rewardedVideoSmashListener.onRewardedVideoAdClicked();
                    }
                }

                // this event is received when the ad will expire.
                @Override
                public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                    log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :RewardedVideo:onExpiring():", 0);
                    // Requests a replacement ad for the same zone before this one expires; the new
                    // fill overwrites the map entry.
                    AdColony.requestInterstitial(adColonyInterstitial.getZoneID(), mAdColonyRewardedVideoListener);
                }
            };
        }

        AdColonyInterstitial adColonyInterstitial = mZoneToAdMap.get(zoneId);
        // A request is made only when no usable ad is cached for the zone, so repeated fetches do
        // not stack requests. The reward listener is set again before each request.
        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
            AdColony.setRewardListener(mAdColonyRewardListener);
            AdColony.requestInterstitial(zoneId, mAdColonyRewardedVideoListener);
        }
    }

    /**
     * Initialize your SDK / Network SDK with your application key and configuration.
     *
     * @param activity                - your current activity.
     * @param appKey                  - your app key.
     * @param userId                  - unique user id.
     * @param config                  - your adapter configuration, the parameters you pulled from the server.
     * @param rewardedVideoListener - your ad callback.
     */
    @Override
    public void initRewardedVideo(final Activity activity, String appKey, String userId, JSONObject config,
                                  final RewardedVideoSmashListener rewardedVideoListener) {
        try {
            final String appId = config.optString(APP_ID);
            final String zoneId = config.optString(ZONE_ID);

            // The smash is registered before the parameter check so that the failure callback sent
            // below, and later zone-based callbacks, can find it.
            if (!TextUtils.isEmpty(zoneId) && rewardedVideoListener != null) {
                mRewardedVideoPlacementToListenerMap.put(zoneId, rewardedVideoListener);
            }

            // Both the app id and the zone id are needed. Without them availability is reported
            // false and the SDK is not configured.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(zoneId)) {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
                }
                return;
            }
            // The cast assumes the listener is a RewardedVideoSmash; any other type throws, which
            // the catch below reports as unavailable.
            HashSet<String> allZones = ((RewardedVideoSmash) rewardedVideoListener).getAllSettingsForProvider(ZONE_ID);
            init(activity, userId, "RV", appId, zoneId, allZones);

        } catch (Exception exception) {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            }
        }
    }

    /**
     * Loads a rewarded video ad for the zone in the given configuration.
     *
     * @param config                - your adapter configuration, the parameters you pulled from the server.
     */
    @Override
    public void fetchRewardedVideo(JSONObject config) {
        // An absent zone id gives an empty string, which simply misses the cache and is passed to
        // AdColony as a request.
        String zoneId = config.optString(ZONE_ID);
        loadRewardedVideo(zoneId);
    }


    /**
     * Used to check if there are available ads (ad is loaded successfully)
     *
     * @param config - your adapter configuration, the parameters you pulled from the server
     */
    @Override
    public synchronized boolean isRewardedVideoAvailable(JSONObject config) {
        try {
            String zoneId = config.optString(ZONE_ID);
            AdColonyInterstitial adColonyInterstitial = mZoneToAdMap.get(zoneId);
            return adColonyInterstitial != null && !adColonyInterstitial.isExpired();
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Used for flows when we should show the rewardedvideo
     *
     * @param config                - your adapter configuration, the parameters you pulled from the server
     * @param rewardedVideoListener - your ad listener
     */
    @Override
    public void showRewardedVideo(JSONObject config, RewardedVideoSmashListener rewardedVideoListener) {
        try {
            String zoneId = config.optString(ZONE_ID);
            AdColonyInterstitial adColonyInterstitial = mZoneToAdMap.get(zoneId);
            // When the ad is missing or expired, the show fails, the zone's smash is set
            // unavailable, and a fresh request is made for the zone.
            if (adColonyInterstitial != null && !adColonyInterstitial.isExpired()) {
                adColonyInterstitial.show();
            } else {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
                }
                // Firing on rewarded video availability changed false.
                RewardedVideoSmashListener rewardedVideoSmashListener = mRewardedVideoPlacementToListenerMap.get(zoneId);
                if (rewardedVideoSmashListener != null) {
                    rewardedVideoSmashListener.onRewardedVideoAvailabilityChanged(false);
                }

                AdColony.requestInterstitial(zoneId, mAdColonyRewardedVideoListener);
            }
        } catch (Exception e) {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
            }
            // Firing on rewarded video availability changed false.
            for (Map.Entry<String, RewardedVideoSmashListener> pair : mRewardedVideoPlacementToListenerMap.entrySet()) {
                if (pair.getValue() != null) {
                    pair.getValue().onRewardedVideoAvailabilityChanged(false);
                }
            }
        }
    }

    /*** INTERSTITIAL API ***/

    /**
     * Initialize your SDK / Network SDK with your desired configuration. If init is required.
     *
     * @param activity                  - your current activity.
     * @param appKey                    - your app key.
     * @param userId                    - unique user id.
     * @param config                    - your adapter configuration, the parameters you pulled from the server.
     * @param interstitialSmashListener - your ad callback.
     */
    @Override
    public void initInterstitial(final Activity activity, String appKey, String userId, JSONObject config,
                                 final InterstitialSmashListener interstitialSmashListener) {
        try {
            final String appId = config.optString(APP_ID);
            // Only the app id is required here. An interstitial config without a zone still starts
            // init, but its smash is never registered, so it gets no callbacks.
            if (TextUtils.isEmpty(appId)) {
                if (interstitialSmashListener != null) {
                    interstitialSmashListener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError(
                            "Missing params", "Interstitial"));
                }
                return;
            }

            if (!TextUtils.isEmpty(config.optString(ZONE_ID)) && interstitialSmashListener != null) {
                mInterstitialPlacementToListenerMap.put(config.optString(ZONE_ID), interstitialSmashListener);
            }

            // The cast assumes an InterstitialSmash. Any failure here is swallowed and no init
            // callback is sent.
            HashSet<String> allZones = ((InterstitialSmash) interstitialSmashListener).getAllSettingsForProvider(ZONE_ID);
            init(activity, userId, "IS", appId, null, allZones);
        } catch (Exception e) {

        }
    }

    /**
     * Used to load an interstitial ad from the network.
     *
     * @param config                    - your adapter configuration, the parameters you pulled from the server.
     * @param interstitialSmashListener - your ad listener that you need to triggers when load success/fail
     */
    @Override
    public void loadInterstitial(final JSONObject config, final InterstitialSmashListener interstitialSmashListener) {
        try {
            String zoneId = config.optString(ZONE_ID);
            AdColonyInterstitial adColonyInterstitial = mZoneToAdMap.get(zoneId);
            // A valid cached ad for the zone makes the load report ready at once, without a
            // network request.
            boolean readyToLoad = adColonyInterstitial == null || adColonyInterstitial.isExpired();
            if (!readyToLoad) {
                if (interstitialSmashListener != null) {
                    interstitialSmashListener.onInterstitialAdReady();
                }
            } else {
                // Each zone is marked on its own. It lets the first fill after a load report
                // ready, while the fills caused by onExpiring stay silent.
                mPendingLoadZones.add(zoneId);
                if (mAdColonyInterstitialListener == null) {
                    // Creating the interstitial provider listener
                    mAdColonyInterstitialListener = new AdColonyInterstitialListener() {
                        @Override
                        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :Interstitial:onRequestFilled():", 0);
                            if (adColonyInterstitial != null && !TextUtils.isEmpty(adColonyInterstitial.getZoneID())) {
                                mZoneToAdMap.put(adColonyInterstitial.getZoneID(), adColonyInterstitial);
                            }
                            // The zone's mark is cleared before the callback, so only one ready
                            // event is sent per pending load.
                            if (mPendingLoadZones.remove(adColonyInterstitial.getZoneID())) {
                                InterstitialSmashListener interstitialSmashListener = mInterstitialPlacementToListenerMap.get(adColonyInterstitial.getZoneID());
                                if (interstitialSmashListener != null) {
                                    interstitialSmashListener.onInterstitialAdReady();
                                }
                            }
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone adColonyZone) {
                            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :Interstitial:onRequestNotFilled():zone: " + adColonyZone.getZoneID(), 0);
                            // A failure clears only this zone's mark; a fill that arrives later
                            // for another zone is still reported as ready.
                            mPendingLoadZones.remove(adColonyZone.getZoneID());
                            InterstitialSmashListener interstitialSmashListener = mInterstitialPlacementToListenerMap.get(adColonyZone.getZoneID());
                            if (interstitialSmashListener != null) {
                                interstitialSmashListener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("Request Not Filled"));
                            }
                        }

                        @Override
                        public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :Interstitial:onOpened():", 0);
                            InterstitialSmashListener interstitialSmashListener = mInterstitialPlacementToListenerMap.get(adColonyInterstitial.getZoneID());
                            if (interstitialSmashListener != null) {
                                interstitialSmashListener.onInterstitialAdOpened();
                                // AdColony's open event is also treated as a successful show.
                                interstitialSmashListener.onInterstitialAdShowSucceeded();
                            }
                        }

                        @Override
                        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :Interstitial:onClosed():", 0);
                            InterstitialSmashListener interstitialSmashListener = mInterstitialPlacementToListenerMap.get(adColonyInterstitial.getZoneID());
                            if (interstitialSmashListener != null) {
                                interstitialSmashListener.onInterstitialAdClosed();
                                // The shown interstitial is dropped so the next load requests a
                                // new one. This happens only when a smash is registered for the
                                // zone.
                                if (mZoneToAdMap.containsKey(adColonyInterstitial.getZoneID())) {
                                    mZoneToAdMap.remove(adColonyInterstitial.getZoneID());
                                }
                            }
                        }

                        @Override
                        public void onClicked(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :Interstitial:onClicked():", 0);
                            InterstitialSmashListener interstitialSmashListener = mInterstitialPlacementToListenerMap.get(adColonyInterstitial.getZoneID());
                            if (interstitialSmashListener != null) {
                                interstitialSmashListener.onInterstitialAdClicked();
                            }
                        }

                        @Override
                        public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                            log(IronSourceLogger.IronSourceTag.INTERNAL, getProviderName() + " :Interstitial:onExpiring():", 0);
                            // Reloads the zone before expiry. Because the zone is normally no
                            // longer in mPendingLoadZones by then, the refill is cached without a
                            // ready callback.
                            AdColony.requestInterstitial(adColonyInterstitial.getZoneID(), mAdColonyInterstitialListener);
                        }
                    };
                }

                // This check is always true here, since it repeats the readyToLoad condition of
                // this branch.
                if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
                    AdColony.requestInterstitial(zoneId, mAdColonyInterstitialListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used to show the interstitial ad.
     *
     * @param config                    - your adapter configuration, the parameters you pulled from the server.
     * @param interstitialSmashListener - your ad listener.
     */
    @Override
    public void showInterstitial(JSONObject config, InterstitialSmashListener interstitialSmashListener) {
        try {
            String zoneId = config.optString(ZONE_ID);
            AdColonyInterstitial adColonyInterstitial = mZoneToAdMap.get(zoneId);
            // Shows only a cached, unexpired ad. Otherwise the show fails without starting a new
            // request, unlike the rewarded path.
            if (adColonyInterstitial != null && !adColonyInterstitial.isExpired()) {
                adColonyInterstitial.show();
            } else {
                if (interstitialSmashListener != null) {
                    interstitialSmashListener.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used to check if there are available ads (ad is loaded successfully)
     *
     * @param config - your adapter configuration, the parameters you pulled from the server
     */
    @Override
    public boolean isInterstitialReady(JSONObject config) {
        try {
            String zoneId = config.optString(ZONE_ID);
            // Same rule as rewarded availability: the ad must be cached and not expired. Because
            // the map is shared, a rewarded ad in the same zone would also count as ready.
            AdColonyInterstitial adColonyInterstitial = mZoneToAdMap.get(zoneId);
            return adColonyInterstitial != null && !adColonyInterstitial.isExpired();
        } catch (Exception exception) {
            return false;
        }
    }

}
