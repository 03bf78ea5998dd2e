/*
 * Gets one device location for the Unity side and sends it back as a JSON message through
 * UnityPlayer.UnitySendMessage. requestPermission starts a request and asks for fine and coarse
 * location if neither is held, and onRequestPermissionsResult carries the user's answer on.
 * startGetLocation then races three sources against a 10 second timer: the fused client's last and
 * current location, and LocationManager updates from the network and GPS providers. All state is
 * static, and reqTime marks a request in flight: it is non-zero from the start until callUnity,
 * the single exit, sets it back to 0. The first result, error or timeout is therefore delivered,
 * and later ones are ignored.
 */
package com.rallalia.ludocafe.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationUtil {
    private static String TAG = LogType.TAG.getTypeValue();

    private static LocationManager locationManager;
    private static LocationListener listener;
    private static FusedLocationProviderClient fusedLocationClient;
    /**
     * Request code for the permission dialog; results carrying any other code are ignored.
     */
    public static final int LOCATION = 30000;

    /**
     * Start time of the pending request, or 0 when none is pending; only whether it is zero is
     * ever read.
     */
    private static long reqTime = 0;
    /**
     * The timeout of the latest request, cancelled by its reply.
     */
    private static Timer timer;

    public static void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == LOCATION) {
            Log.i("Unity", "onRequestPermissionsResult");
            // The array is empty when the dialog is dismissed. Either entry, fine or coarse
            // location, granted is enough to start.
            if (grantResults.length > 0) {
                // Index 0 is fine and index 1 coarse, matching the order of the array passed in
                // requestPermission; -2 marks a refusal.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startGetLocation();
                } else {
                    callUnity(null, "reject permission", -2);
                }
            } else {
                callUnity(null, "reject permission", -2);
            }
            return;
        }
    }

    public static void requestPermission() {
        // Blocks a second request while one is pending, and because the stamp is set before any
        // branch, the time the dialog is open also counts as pending.
        if (reqTime != 0) return;
        reqTime = System.currentTimeMillis();
        Log.i("Unity", "requestPermission");
        if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startGetLocation();
            return;
        }
        if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startGetLocation();
            return;
        }

            // Asks for both permissions in one dialog, and the answer comes back later in
            // onRequestPermissionsResult under LOCATION.
            ActivityCompat.requestPermissions(MainActivity.getInstance(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION);


    }

    private static void startGetLocation() {
        reqTime = System.currentTimeMillis();
        Log.i("Unity", "startGetLocation");
        try {
            locationManager = (LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
            // With both providers off, this opens the system location settings screen and ends the
            // request at once with -1, before any timer is set.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.getInstance().startActivity(it);
                callUnity(null, "provider error", -1);
                return;
            }

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(MainActivity.getInstance());
            // The last known location can be null, for instance when there is no cached fix; then
            // nothing is sent, and another source or the timeout must answer.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(MainActivity.getInstance(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            Log.i("Unity", "fusedLocationClient");
                            if (location != null) {
                                Log.i("Unity", "fusedLocationClient " + location.toString());
                                callUnity(location, "", 0);
                            }
                        }
                    });
            CancellationTokenSource tokenSource = new CancellationTokenSource();
            // The success listeners are bound to the activity, so the Tasks library removes them
            // when the activity stops.
            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_LOW_POWER, tokenSource.getToken())
                    .addOnSuccessListener(MainActivity.getInstance(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            Log.i("Unity", "fusedLocationClient");
                            if (location != null) {
                                Log.i("Unity", "fusedLocationClient getCurrentLocation" + location.toString());
                                callUnity(location, "", 0);
                            }
                        }
                    });

            // The listener is created once and reused, so removeUpdates in callUnity detaches the
            // same object that is registered below.
            if (listener == null) {
                listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.v(TAG, "onLocationChanged " + (location == null ? "null" : location.toString()));
                        onGetLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.v(TAG, "Status changed: " + provider);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.e(TAG, "PROVIDER ENABLED: " + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.e(TAG, "PROVIDER DISABLED: " + provider);
                    }
                };
            }

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // A minimum time and distance of 0 ask for every update. Both providers share one
            // listener, and the first fix to reach callUnity removes it from both.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, listener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The timer is started even when registration above threw, so the request still ends
        // through the timeout.
        timer = new Timer();


        // report a timeout if no location arrived within 10 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A result may already have been sent, and callUnity cancels the timer, but a task
                // already running still finds reqTime at 0 here and sends nothing.
                if (reqTime == 0) return;
                callUnity(null, "time out", -1);
            }
        }, 10000);
    }

    private static void onGetLocation(Location location) {
        // Only non-null fixes go on. The error text passed along is not sent, because callUnity
        // writes it only when there is no location.
        if (location != null) {
            callUnity(location, "onGetLocation json", 0);
        }
    }

    /**
     * Synchronized because it is reached from location callbacks and from the timer's thread.
     * Checking and clearing reqTime under the lock lets exactly one caller per request send a
     * message.
     */
    private static synchronized void callUnity(Location location, String error, int errCode) {
        if (reqTime == 0) return;
        try {
            // locationManager is null if a refusal arrives before startGetLocation ever ran, and
            // listener may be null too, so the catch lets the reply go out anyway.
            locationManager.removeUpdates(listener);
        } catch (Exception e) {
        }
        reqTime = 0;
        if (timer != null) timer.cancel();
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.GET_LOCATION));
            // ret is 0 with a location; otherwise it is the code passed in: -1 for disabled
            // providers or a timeout, -2 for a refused permission. A refusal, for example, gives
            // data {"ret":-2,"error":"reject permission"}.
            data.put("ret", location != null ? 0 : errCode);
            if (location != null) {
                data.put("longitude", location.getLongitude());
                data.put("latitude", location.getLatitude());
                data.put("altitude", location.getAltitude());
            } else
                data.put("error", error);
            json.put("data", data);

            Log.e(TAG, "Location " + json.toString());
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
        } catch (Exception e) {
            // Reached only if building or sending the JSON threw. The caller's error string is
            // passed on even when a location was being reported.
            JavaBridge.backError(MsgType.GET_LOCATION, error);
        }
    }
}
