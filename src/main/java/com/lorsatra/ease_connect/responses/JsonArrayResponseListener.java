/*
 * Parses a response body into an org.json JSONArray and returns failure bodies as plain UTF-8
 * text; both progress callbacks do nothing.
 */
package com.lorsatra.ease_connect.responses;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonArrayResponseListener extends ResponseListener<JSONArray, String>
{
    @Override
    public boolean shouldContinueProcessRequest()
    {
        return shouldContinueProcessRequest;
    }


    @Override
    public JSONArray processData(InputStream inputstream, int dataSize) throws IOException, JSONException
    {
        // A body that is empty or is not a JSON array makes this throw JSONException.
        JSONArray conversionResultObj = convertToJsonArray(inputstream, dataSize);
        return conversionResultObj;
    }


    @Override
    public void onReceivingProgress(float progress)
    {
        //not used
    }


    @Override
    public void onSendingProgress(float progress)
    {
        //not used
    }


    @Override
    public String processDataOnFail(InputStream inputStream, int dataSize) throws IOException, JSONException
    {
        // This path does no JSON parsing, so any error body comes back as text without a
        // JSONException.
        String errorMessage = convertToString(inputStream, dataSize);
        return errorMessage;
    }


}
