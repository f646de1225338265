package com.lorsatra.ease_connect.enums;

/**
 * HTTP method of a request; the constant's name is sent as the method.
 */
public enum EHttpRequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
