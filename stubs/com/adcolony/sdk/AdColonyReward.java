package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's reward: the zone of a watched ad and whether it was earned.
 */
public class AdColonyReward {

    private final String mZoneId;
    private final boolean mSuccess;

    AdColonyReward(String zoneId, boolean success) {
        mZoneId = zoneId;
        mSuccess = success;
    }

    public String getZoneID() {
        return mZoneId;
    }

    public boolean success() {
        return mSuccess;
    }
}
