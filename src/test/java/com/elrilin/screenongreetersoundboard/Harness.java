package com.elrilin.screenongreetersoundboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import tipsserver.TipsServer;

/** Starts the tips server stand-in for the app, and lets the app's callbacks and timers run. */
final class Harness {

    static final Path DATA = Paths.get("stubs/tipsserver/tips.tsv");

    private Harness() {
    }

    /** Serves the data on a free port of this machine and points the app's tips.server setting at it. */
    static TipsServer startServer(Path data) throws IOException {
        TipsServer server = new TipsServer(0, data);
        System.setProperty("tips.server", server.url());
        return server;
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
