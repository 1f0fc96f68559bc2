package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's interstitial listener: the answers to a request and a show.
 */
public interface AdColonyInterstitialListener {

    void onRequestFilled(AdColonyInterstitial ad);

    void onRequestNotFilled(AdColonyZone zone);

    void onOpened(AdColonyInterstitial ad);

    void onClosed(AdColonyInterstitial ad);

    void onClicked(AdColonyInterstitial ad);

    void onExpiring(AdColonyInterstitial ad);
}
