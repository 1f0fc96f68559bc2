package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's filled interstitial: shown once, it reports opened, the reward
 * (to the reward listener set on AdColony) and closed, and is then expired.
 */
public class AdColonyInterstitial {

    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mExpired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
    }

    public String getZoneID() {
        return mZoneId;
    }

    public boolean isExpired() {
        return mExpired;
    }

    public boolean show() {
        System.out.println("AdColonyInterstitial.show " + mZoneId + " expired " + mExpired);
        if (mExpired) {
            return false;
        }
        mExpired = true;
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                mListener.onOpened(AdColonyInterstitial.this);
                if (AdColony.sRewardListener != null) {
                    AdColony.sRewardListener.onReward(new AdColonyReward(mZoneId, true));
                }
                mListener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }
}
