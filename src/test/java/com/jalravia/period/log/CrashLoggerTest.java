/*
 * Checks that an uncaught exception on a background thread, thrown after AdActivity has been
 * created, ends up as a report file on a LocalServer started for this test. A quiet default
 * handler is put in place before the activity is created. The original handler is restored in
 * finally, and the server is stopped there too, so neither the JVM-wide handler nor the server
 * outlives the test. Reports are polled every 50 ms for up to 200 tries, about 10 seconds.
 */
package com.jalravia.period.log;

import static org.junit.Assert.assertTrue;

import com.jalravia.period.AdActivity;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A crash after the start reaches the maker's error_report.php as an encrypted report. */
@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {

    @Test
    public void uncaughtExceptionIsUploaded() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler AdActivity installs hands the crash on to the one before it: a quiet one here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        LocalServer server = LocalServer.start(new File("target/localserver-crash"));
        try {
            Robolectric.buildActivity(AdActivity.class).create();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash under test");
            });
            crashing.start();
            // The JVM runs the uncaught-exception handler on the dying thread before it ends, so
            // after join the handler chain has already been called.
            crashing.join();
            File[] reports = {};
            // Stops as soon as one report file appears. If none appears within 200 × 50 ms,
            // reports stays empty and reports[0] throws, which fails the test.
            for (int i = 0; i < 200 && reports.length == 0; i++) {
                Thread.sleep(50);
                reports = server.reports.listFiles();
            }
            String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(report.contains("Exception:uncatched"));
            // the manifest's version
            assertTrue(report.contains("Version: 27") && report.contains("App  _ 1.29.27"));
            assertTrue(report.contains("IllegalStateException: crash under test"));
        } finally {
            server.stop();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
