package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's zone: the zone a request was made for.
 */
public class AdColonyZone {

    private final String mZoneId;

    AdColonyZone(String zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneID() {
        return mZoneId;
    }
}
