package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import backend.BackEnd;

import com.dorbefen.Device;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SilentPushTest {
    // A "C" whose notch, x from 1 to 3 and y from 1 to 2, lies outside it
    private static final String POLYGON = "[{\"x\":0,\"y\":0},{\"x\":3,\"y\":0},{\"x\":3,\"y\":1},{\"x\":1,\"y\":1},"
            + "{\"x\":1,\"y\":2},{\"x\":3,\"y\":2},{\"x\":3,\"y\":3},{\"x\":0,\"y\":3}]";
    /**
     * Expected path and query; its id equals the sId extra that push() sets.
     */
    private static final String CALL =
            "/api/NotificationItemRedirect/?callback=jQuery182023454328615230846_1482446625085&id=7";

    private Application app;
    private BackEnd backEnd;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts its own BackEnd, so calls holds only that test's calls; tearDown must
        // stop it before the next test binds the same port.
        backEnd = BackEnd.start();
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private SilentPush push(String polygonPoints) {
        Bundle extras = new Bundle();
        extras.putString("sId", "7");
        extras.putString("api", "https://api.notify-host.example");
        extras.putString("polygonPoints", polygonPoints);
        return new SilentPush(app, extras);
    }

    /**
     * Sends the same push through both entry points and waits, so later asserts see the calls of
     * both.
     */
    private void pushToBothEntryPoints(String polygonPoints) throws Exception {
        push(polygonPoints).CheckSilentPush();
        push(polygonPoints).TestLocation();
        Device.awaitBackgroundTasks();
    }

    @Test
    public void checkSilentPushCallsBackEndInsidePolygon() {
        Device.giveLocation(app, 0.5, 1.5);
        // Asserted with no wait, so this entry point's call must end before it returns.
        push(POLYGON).CheckSilentPush();
        assertEquals(List.of(CALL), backEnd.calls);
    }

    @Test
    public void testLocationCallsBackEndInBackground() throws Exception {
        Device.giveLocation(app, 0.5, 1.5);
        push(POLYGON).TestLocation();
        Device.awaitBackgroundTasks();
        assertEquals(List.of(CALL), backEnd.calls);
    }

    @Test
    public void noCallWithoutFixOutsidePolygonOrWithoutValidPolygon() throws Exception {
        // No location has been given yet, so this covers the no-fix case; the order of these steps
        // matters.
        pushToBothEntryPoints(POLYGON);
        Device.giveLocation(app, 2, 1.5);
        pushToBothEntryPoints(POLYGON);
        Device.giveLocation(app, 0.5, 1.5);
        // Back inside the polygon, so only the missing or unparsable polygon stops the call.
        pushToBothEntryPoints(null);
        pushToBothEntryPoints("not json");
        assertEquals(List.of(), backEnd.calls);
    }
}
