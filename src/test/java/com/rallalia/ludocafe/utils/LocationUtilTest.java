/*
 * Tests LocationUtil's request flow through the Unity stub. Each test clears the kept messages and
 * creates MainActivity. It then grants or denies permissions on shadows, answers the dialog by
 * calling onRequestPermissionsResult, feeds fixes through the LocationManager shadow and runs the
 * main looper. Last, it checks that exactly one reply reached Unity. ret is 0 with the fix, -2 for
 * a refused permission, and -1 with "provider error", "time out" or "onGetLocation json".
 */
package com.rallalia.ludocafe.utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.MsgType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {
    /**
     * The order in which requestPermission is expected to ask, fine first, as checked in
     * refusedOrDismissedDialogRejects.
     */
    private static final String[] BOTH = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    private MainActivity activity;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        // sentMessages is static, so replies from an earlier test would otherwise still be
        // counted.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        locationManager = activity.getSystemService(LocationManager.class);
    }

    private void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    /**
     * Takes longitude first, like assertFix.
     */
    private void reportFix(double longitude, double latitude, double altitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAltitude(altitude);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper makes the listener's callback run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the one reply that reached Unity, checked to be the location's reply. */
    private JSONObject onlyReply() throws Exception {
        // A second reply of any kind fails here, which is how the tests check that only one is
        // sent.
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals(JavaBridge.receiveObjStr, sent[0]);
        assertEquals(JavaBridge.receiveCsharpStr, sent[1]);
        JSONObject reply = new JSONObject(sent[2]);
        assertEquals(JavaBridge.getReturnMsgType(MsgType.GET_LOCATION), reply.getString("returnFunStr"));
        return reply.getJSONObject("data");
    }

    private void assertFix(double longitude, double latitude, double altitude) throws Exception {
        JSONObject data = onlyReply();
        assertEquals(0, data.getInt("ret"));
        // A delta of 0 demands the exact double that went in.
        assertEquals(longitude, data.getDouble("longitude"), 0);
        assertEquals(latitude, data.getDouble("latitude"), 0);
        assertEquals(altitude, data.getDouble("altitude"), 0);
    }

    private void assertError(int ret, String error) throws Exception {
        JSONObject data = onlyReply();
        assertEquals(ret, data.getInt("ret"));
        assertEquals(error, data.getString("error"));
    }

    @Test
    public void permissionHeldGivesOneReplyWithTheFix() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        LocationUtil.requestPermission();
        // Permission is already held, so the request starts listening at once with no dialog.
        reportFix(2.2945, 48.8584, 35);
        reportFix(10, 20, 30);
        // Only the first fix is answered; the second arrives after the listener is gone, as the
        // empty listener list shows.
        assertFix(2.2945, 48.8584, 35);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusedOrDismissedDialogRejects() throws Exception {
        LocationUtil.requestPermission();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(LocationUtil.LOCATION, asked.requestCode);
        assertArrayEquals(BOTH, asked.requestedPermissions);
        // Both denied gives -2.
        activity.onRequestPermissionsResult(LocationUtil.LOCATION, BOTH, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertError(-2, "reject permission");

        UnityPlayer.sentMessages.clear();
        LocationUtil.requestPermission();
        // Empty arrays, as a dismissed dialog gives, are rejected the same way.
        activity.onRequestPermissionsResult(LocationUtil.LOCATION, new String[0], new int[0]);
        assertError(-2, "reject permission");
    }

    @Test
    public void coarseAloneStartsLocation() throws Exception {
        LocationUtil.requestPermission();
        // Granted before the result arrives so that coarse is actually held when the result is
        // handled.
        grant(ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(LocationUtil.LOCATION, BOTH, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        reportFix(1, 2, 3);
        assertFix(1, 2, 3);

        // Held coarse permission starts the next request at once, with no dialog to answer.
        UnityPlayer.sentMessages.clear();
        LocationUtil.requestPermission();
        reportFix(4, 5, 6);
        assertFix(4, 5, 6);
    }

    @Test
    public void bothProvidersOffOpensSettings() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        // With neither GPS nor network enabled, the request opens the location settings and
        // replies -1.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationUtil.requestPermission();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The settings activity is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertError(-1, "provider error");
    }

    @Test
    public void noFixTimesOutOnceAndDropsRequestsMeanwhile() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        // The timer of a request answered at once must not end a later one early.
        LocationUtil.requestPermission();
        reportFix(1, 2, 3);
        UnityPlayer.sentMessages.clear();
        Thread.sleep(2000);
        // Starts about 2 s after the first request, so that request's timer, had it survived,
        // would fire about 8 s into this one.
        LocationUtil.requestPermission();
        long start = System.currentTimeMillis();
        Thread.sleep(9000);
        // Dropped while one is in flight: it would ask the dialog now that nothing is held.
        shadowOf(activity.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        // Made 9 s into the one in flight: no dialog is asked and nothing is sent.
        LocationUtil.requestPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // Polls for up to 15 s from the second request's start.
        while (UnityPlayer.sentMessages.isEmpty() && System.currentTimeMillis() - start < 15000) {
            Thread.sleep(50);
        }
        // At least 10 s: the first request's timer did not end this one early.
        assertTrue(System.currentTimeMillis() - start >= 10000);
        // The extra wait lets any late second reply arrive, which onlyReply would then reject.
        Thread.sleep(500);
        assertError(-1, "time out");
    }

    @Test
    public void fixThatJsonRefusesEndsInBackError() throws Exception {
        grant(ACCESS_FINE_LOCATION);
        LocationUtil.requestPermission();
        // org.json refuses NaN numbers, so the fix reply cannot be built and the error reply takes
        // its place.
        reportFix(Double.NaN, Double.NaN, 0);
        assertError(-1, "onGetLocation json");
        // The error reply carries no coordinates.
        assertFalse(onlyReply().has("longitude"));
    }
}
