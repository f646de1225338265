/*
 * Adds a callback for response header fields, each name mapped to its list of values.
 */
package com.lorsatra.ease_connect.responses;

import java.util.List;
import java.util.Map;

public abstract class HttpResponseListener<ResponseType, ResponseFailType> extends ResponseListener<ResponseType, ResponseFailType>
{


    public abstract void onHeadersReceived(Map<String, List<String>> headerFields);

}
