package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK's user metadata: writes out the age and gender it is given.
 */
public class AdColonyUserMetadata {

    public AdColonyUserMetadata setUserAge(int age) {
        System.out.println("AdColonyUserMetadata.setUserAge " + age);
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        System.out.println("AdColonyUserMetadata.setUserGender " + gender);
        return this;
    }
}
