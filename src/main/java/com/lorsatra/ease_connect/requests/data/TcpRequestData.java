/*
 * Plain byte-array request data with no settings beyond RequestData.
 */
package com.lorsatra.ease_connect.requests.data;

public class TcpRequestData extends RequestData {
    public TcpRequestData(byte[] data) {
        super(data);
    }
}
