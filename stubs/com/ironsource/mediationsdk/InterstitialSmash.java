/*
 * Each listener method only passes its event name, plus the error text where there is one, to
 * callback, which prints it. The SDK's smash instead hands these events on to its own mediation
 * logic.
 */
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Stand-in for the mediation SDK's interstitial smash, the host's listener for one provider: it
 * holds the provider's settings (one JSONObject per instance) and writes out each callback.
 */
public class InterstitialSmash implements InterstitialSmashListener {

    private final JSONObject[] mSettings;

    public InterstitialSmash(JSONObject... settings) {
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
        System.out.println("InterstitialSmash " + what);
    }

    @Override
    public void onInterstitialInitSuccess() {
        callback("onInterstitialInitSuccess");
    }

    @Override
    public void onInterstitialInitFailed(IronSourceError error) {
        callback("onInterstitialInitFailed " + error);
    }

    @Override
    public void onInterstitialAdReady() {
        callback("onInterstitialAdReady");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        callback("onInterstitialAdLoadFailed " + error);
    }

    @Override
    public void onInterstitialAdOpened() {
        callback("onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        callback("onInterstitialAdShowSucceeded");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        callback("onInterstitialAdShowFailed " + error);
    }

    @Override
    public void onInterstitialAdClicked() {
        callback("onInterstitialAdClicked");
    }

    @Override
    public void onInterstitialAdClosed() {
        callback("onInterstitialAdClosed");
    }
}
