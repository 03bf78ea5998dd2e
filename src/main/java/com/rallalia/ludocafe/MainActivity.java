/*
 * Hosts the game, keeps the last created instance in a static field for the helpers, and passes
 * every permission result to LocationUtil so that a location request can go on once the dialog is
 * answered.
 */
package com.rallalia.ludocafe;

import android.os.Bundle;

import com.rallalia.ludocafe.utils.LocationUtil;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity that hosts the game. The helpers reach the running activity through
 * getInstance().
 */
public class MainActivity extends UnityPlayerActivity {
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate; getInstance() returns null before the first onCreate.
        instance = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
