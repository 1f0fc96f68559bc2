package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the mediation SDK's error, which adapters hand to the smash listeners: a message.
 */
public class IronSourceError {

    private final String mMessage;

    public IronSourceError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
