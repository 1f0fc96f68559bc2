package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the mediation SDK's logger: its tags and the log calls adapters make.
 */
public interface IronSourceLogger {

    enum IronSourceTag {
        ADAPTER_API,
        ADAPTER_CALLBACK,
        INTERNAL
    }

    void log(IronSourceTag tag, String message, int level);

    void logException(IronSourceTag tag, String message, Throwable e);
}
