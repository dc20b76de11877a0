/*
 * Test helpers: one lazily started BackendServer shared by every test in the JVM, and a polling
 * wait that drives the Robolectric main looper until a condition holds.
 */
package com.sylevo.client.jsl;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in for the tests, and waiting for the answers that come back on the main thread. */
public class TestSupport {
    private static BackendServer backend;

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0, "1.0.0");
        }
        // Set on every call, not only the first, so AppServer.getServerUrl resolves to this server
        // whenever a test asks for the backend.
        System.setProperty("server.url", backend.getUrl());
        return backend;
    }

    public static void await(BooleanSupplier condition) {
        // Gives up after 10 seconds by failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs main-looper tasks posted by background work, so callbacks that land on the main
            // thread can make the condition true.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
