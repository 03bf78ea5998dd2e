/*
 * Builds the JSON replies the game receives: each has returnFunStr, the request type's name with
 * "Return" added, and a data object, and goes out through UnityPlayer.UnitySendMessage.
 */
package com.rallalia.ludocafe;

import com.rallalia.ludocafe.enums.MsgType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Where replies to the game go: every reply is sent to the Unity object receiveObjStr and its C#
 * method receiveCsharpStr.
 */
public class JavaBridge {
    public static String receiveObjStr = "JavaBridge";
    public static String receiveCsharpStr = "ReceiveJavaMsg";

    /**
     * The name the game's reply handler knows a request type's reply by.
     */
    public static String getReturnMsgType(MsgType msgType) {
        // GET_LOCATION gives "GetLocationReturn".
        return msgType.getTypeValue() + "Return";
    }

    /**
     * Sends Unity the reply of msgType with ret -1 and the error text, for when the normal reply
     * cannot be built.
     */
    public static void backError(MsgType msgType, String error) {
        // Any failure while building or sending is only printed, so the game then gets no reply at
        // all.
        try {
            JSONObject data = new JSONObject();
            data.put("ret", -1);
            data.put("error", error);
            JSONObject json = new JSONObject();
            json.put("returnFunStr", getReturnMsgType(msgType));
            json.put("data", data);
            UnityPlayer.UnitySendMessage(receiveObjStr, receiveCsharpStr, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
