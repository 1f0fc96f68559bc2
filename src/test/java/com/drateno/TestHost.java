package com.drateno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server on this machine, and the main looper run until a
 * condition holds.
 */
public final class TestHost {

    private TestHost() {
    }

    /**
     * Starts the stand-in server with a data file and points the SDK's base URLs at it.
     */
    public static StandInServer startServer(String dataFile) throws IOException {
        StandInServer server = StandInServer.start(new File(dataFile));
        // Set before the SDK starts, so that the first calls already go to this server.
        System.setProperty("drateno.server", server.getUrl());
        return server;
    }

    /**
     * Runs the main looper, posted delays included, until condition holds; fails after 10 s.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only between polls, so one slow condition call can run past 10
        // s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Moves the looper clock on by 100 ms each pass so posted delays fire; the sleep gives
            // other threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
