package com.dorbefen.locationmanager.verification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppVerifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configuredWithoutKeyIsRefusedWithWarning() {
        // Configured with no licence key: must be refused and log a warning under the TSLog tag.
        AppVerifier.getInstance().configure(app, AppVerifier.PLUGIN_EVENT_ID);
        assertFalse(AppVerifier.getInstance().isLicensed(app));
        assertTrue(ShadowLog.getLogsForTag("TSLog").stream().anyMatch(log -> log.type == Log.WARN));
    }

    @Test
    public void unconfiguredIsRefused() {
        // JUnit fixes no test order, so this holds only while configure in the other test does not
        // carry over.
        assertFalse(AppVerifier.getInstance().isLicensed(app));
    }
}
