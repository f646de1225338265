package com.lorsatra.ease_connect.enums;

/**
 * Kind of link a connection settings object describes; EaseConnect picks the connection class by it.
 */
public enum EConnectionType {
    HTTP,
    TCP,
    BLUETOOTH
}
