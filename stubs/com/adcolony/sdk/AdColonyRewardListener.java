package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's reward listener: told of the reward after a watched ad.
 */
public interface AdColonyRewardListener {

    void onReward(AdColonyReward reward);
}
