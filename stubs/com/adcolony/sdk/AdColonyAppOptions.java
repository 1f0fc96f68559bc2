package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's app options: the user ID and metadata given at configure.
 */
public class AdColonyAppOptions {

    String mUserId;
    private AdColonyUserMetadata mUserMetadata;

    public AdColonyAppOptions setUserID(String userId) {
        mUserId = userId;
        return this;
    }

    public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata metadata) {
        mUserMetadata = metadata;
        return this;
    }

    public AdColonyUserMetadata getUserMetadata() {
        return mUserMetadata;
    }
}
