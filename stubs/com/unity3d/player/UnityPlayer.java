// A stand-in for the Unity engine, which is not rebuilt here: it logs each message sent to the
// game and keeps it, as {gameObject, methodName, message}, where the example and the tests read it.
package com.unity3d.player;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    /**
     * Unlike Unity, no GameObject method is called here.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
        sentMessages.add(new String[]{gameObject, methodName, message});
    }
}
