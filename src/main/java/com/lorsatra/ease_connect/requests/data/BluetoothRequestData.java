/*
 * Byte-array request data that also carries a wait-for-response flag, which stays true unless the
 * two-argument constructor sets it otherwise.
 */
package com.lorsatra.ease_connect.requests.data;

public class BluetoothRequestData extends RequestData {
    private boolean waitForResponse = true;

    public BluetoothRequestData(byte[] data) {
        super(data);
    }

    public BluetoothRequestData(byte[] data, boolean waitForResponse) {
        this(data);
        this.waitForResponse = waitForResponse;
    }

    public boolean shouldWaitForResponse() {
        return waitForResponse;
    }
}
