package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Stand-in for the mediation SDK's rewarded video smash, the host's listener for one provider: it
 * holds the provider's settings (one JSONObject per instance) and writes out each callback.
 */
public class RewardedVideoSmash implements RewardedVideoSmashListener {

    private final JSONObject[] mSettings;

    public RewardedVideoSmash(JSONObject... settings) {
        mSettings = settings;
    }

    // the values of one key over all of the provider's settings
    public HashSet<String> getAllSettingsForProvider(String key) {
        HashSet<String> values = new HashSet<>();
        for (JSONObject settings : mSettings) {
            if (settings.optString(key).length() > 0) {
                values.add(settings.optString(key));
            }
        }
        return values;
    }

    protected void callback(String what) {
        System.out.println("RewardedVideoSmash " + what);
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        callback("onRewardedVideoAvailabilityChanged " + available);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        callback("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdStarted() {
        callback("onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        callback("onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdRewarded() {
        callback("onRewardedVideoAdRewarded");
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        callback("onRewardedVideoAdShowFailed " + error);
    }

    @Override
    public void onRewardedVideoAdClicked() {
        callback("onRewardedVideoAdClicked");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        callback("onRewardedVideoAdClosed");
    }
}
