/*
 * Checks, under Robolectric, that setting up AdActivity queues CheckTimeService as its next
 * started service. It then checks that this service, built from the queued intent, stops itself
 * and leaves NtpTimeSource with a time within 5 seconds of the system clock. The ntp_server global
 * setting points at localhost, where an NtpResponder listens for the length of the test.
 */
package com.jalravia.period.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.AdActivity;
import com.jalravia.period.service.PendingServiceQueue;

import localserver.NtpResponder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckTimeServiceTest {

    @Test
    public void startQueuesTheClockCheckWhichAsksTheNtpServerOfTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: no service start pending from an earlier launch
        AppState.getInstance().serviceStarting = false;
        PendingServiceQueue.getInstance().pendingServices.clear();
        Settings.Global.putString(app.getContentResolver(), "ntp_server", "localhost");
        // Port 123 is the standard NTP port, so the setting needs only the host name.
        NtpResponder responder = NtpResponder.start(123);
        try {
            Robolectric.buildActivity(AdActivity.class).setup();
            Intent queued = shadowOf(app).getNextStartedService();
            assertEquals(CheckTimeService.class.getName(), queued.getComponent().getClassName());

            CheckTimeService service = Robolectric.buildService(CheckTimeService.class, queued).create().get();
            // Polls up to 100 times at 50 ms, about 5 seconds, for the service to stop itself; the
            // assertion below fails if it has not.
            for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
                Thread.sleep(50);
            }
            assertTrue(shadowOf(service).isStoppedBySelf());
            long offset = NtpTimeSource.getInstance(app).getNtpTime() - System.currentTimeMillis();
            assertTrue("offset " + offset, Math.abs(offset) < 5000);
        } finally {
            // Runs even when an assertion fails, so the port is released for later tests.
            responder.stop();
        }
    }
}
