/*
 * Test helpers for the stub server and for waiting on asynchronous work under Robolectric: admin
 * calls a run control over HTTP, log reads the server's log file, and waitFor drives the main
 * looper until a condition holds. started uses waitFor to find a started activity, while
 * startedService reads the started-service queue once without waiting. Both take intents off their
 * queues, so an intent they pass over is not seen by later calls.
 */
package com.sh.paipai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The tests' side of the running stub server (stubs/server): its run controls, and waiting for answers. */
public final class StubServer {

    private StubServer() {
    }

    /** Calls a run control, e.g. "reset" or "version?ver=447" (stubs/server/README.md). */
    public static String admin(String command) throws Exception {
        HttpURLConnection c = (HttpURLConnection)
                new URL("https://boss-manager.example/stub/admin/" + command).openConnection();
        // getInputStream throws IOException when the server answers with an error status, so a
        // failing command fails the test. The body is read whole as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** The stub server's log (run-tests.sh keeps it in target/stub-server), line by line. */
    public static List<String> log() {
        try {
            // The path is relative to the working directory of the test run. A missing or
            // unreadable log becomes an AssertionError.
            return Files.readAllLines(Paths.get("target/stub-server/server.log"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError("no stub server log", e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's own threads
     *  and the stub server answer; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time, not the looper's clock. A condition that already
        // holds returns at once, without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each turn moves the main looper's clock 100 ms and runs what fell due, then sleeps
            // 20 ms of real time for other threads. For example, a postDelayed of 250 ms runs on
            // the third turn, when the clock has moved 300 ms.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next service of the given class that the app has started, passing over the others; null if none. */
    public static Intent startedService(Class<?> cls) {
        Intent i;
        do {
            // Each call takes the next intent off the queue, so intents of other classes are
            // dropped for good.
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /** Waits until the activity has started a screen of the given class, and returns that intent. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // The queue is drained on every turn. If several activities of the class were started,
            // the last one found is returned.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
