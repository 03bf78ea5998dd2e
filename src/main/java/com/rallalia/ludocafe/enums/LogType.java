/*
 * A one-value enum that holds the log tag text "Unity".
 */
package com.rallalia.ludocafe.enums;

/**
 * Log tags, each read with getTypeValue().
 */
public enum LogType {
    TAG("Unity");

    private final String typeValue;

    LogType(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getTypeValue() {
        return typeValue;
    }
}
