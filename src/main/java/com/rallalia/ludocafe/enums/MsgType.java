/*
 * Maps each request type to its name; JavaBridge adds "Return" to that name to address the reply.
 */
package com.rallalia.ludocafe.enums;

/**
 * The requests that the game makes of the Android side, each read with getTypeValue().
 */
public enum MsgType {
    GET_LOCATION("GetLocation");

    private final String typeValue;

    MsgType(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getTypeValue() {
        return typeValue;
    }
}
