package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the mediation SDK's logger manager: one logger that writes each line out.
 */
public class IronSourceLoggerManager implements IronSourceLogger {

    private static final IronSourceLoggerManager sLogger = new IronSourceLoggerManager();

    public static IronSourceLoggerManager getLogger() {
        return sLogger;
    }

    @Override
    public void log(IronSourceTag tag, String message, int level) {
        System.out.println("IronSource " + tag + " " + message);
    }

    @Override
    public void logException(IronSourceTag tag, String message, Throwable e) {
        System.out.println("IronSource " + tag + " " + message + " " + e);
    }
}
