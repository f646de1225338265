/*
 * Turns a string into bytes using the platform default charset.
 */
package com.lorsatra.ease_connect.utils;

public class Converter {
    public static byte[] convert(String charSequence) {
        return charSequence.getBytes();
    }

}
