/*
 * Runs the whole flow once and prints what comes back. It creates MainActivity and asks for
 * location, then answers the dialog with fine denied and coarse granted. It feeds one simulated
 * GPS fix and prints each message the Unity stub kept. Finally it starts ApiServer and prints the
 * replies to one GET and one POST. The lat and lon system properties replace the default
 * coordinates of the fix.
 */
package com.rallalia.ludocafe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rallalia.ludocafe.utils.HttpUtil;
import com.rallalia.ludocafe.utils.LocationUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the game's part as Unity would, under Robolectric. Run it with
 * mvn test -Dtest=UnityHostExample [-Dlat=... -Dlon=...].
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The game asks for a location; the player grants approximate location alone.
        LocationUtil.requestPermission();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The shadow grant makes coarse really held for permission checks; the result array passed
        // next only reports what the dialog answered.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(LocationUtil.LOCATION, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "48.8584")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "2.2945")));
        fix.setAltitude(35);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Runs the callbacks queued on the main looper, so the fix is handled before the messages
        // are printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] sent : UnityPlayer.sentMessages) {
            System.out.println("Unity got at " + sent[0] + "." + sent[1] + ": " + sent[2]);
        }

        ApiServer api = ApiServer.start();
        try {
            // The name is encoded so that its space and "&" stay inside the one query value; the
            // echo returns the path with that query.
            System.out.println("GET came back: " + HttpUtil.httpGet("player?name=" + HttpUtil.getEncodeValue("Zoë & co")));
            JSONObject form = new JSONObject().put("name", "Zoë").put("score", "120");
            // The echo lists each field as a "name=value" line.
            System.out.println("POST came back: " + HttpUtil.httpPost("score", form));
        } finally {
            // Stops the server even if a request throws; the proxy properties stay set.
            api.server.shutdown();
        }
    }
}
