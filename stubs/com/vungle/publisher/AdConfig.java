package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK's ad config: the options of one play.
 */
public class AdConfig {

    String mIncentivizedUserId;

    public void setIncentivizedUserId(String userId) {
        mIncentivizedUserId = userId;
    }
}
