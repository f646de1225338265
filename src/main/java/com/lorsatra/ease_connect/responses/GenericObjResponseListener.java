/*
 * Decodes a response body as UTF-8 JSON into an object of a caller-chosen reflected Type through
 * Gson, and returns failure bodies as raw text. Both progress callbacks are empty, although the
 * chunked read still calls onReceivingProgress.
 */
package com.lorsatra.ease_connect.responses;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONException;

public abstract class GenericObjResponseListener<T> extends ResponseListener<T, String>
{


    /**
     * Passed straight to Gson, so generic forms such as a parameterized list keep their element
     * type; nothing checks that it matches T.
     */
    private Type type;


    public GenericObjResponseListener(Type type)
    {
        this.type = type;
    }


    @Override
    public boolean shouldContinueProcessRequest()
    {
        return shouldContinueProcessRequest;
    }


    @Override
    public T processData(InputStream inputstream, int dataSize) throws IOException, JSONException
    {
        T conversionResultObj = convertToGenericThroughGson(inputstream, dataSize, type);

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
        String errorMessage = convertToString(inputStream, dataSize);
        return errorMessage;
    }


    protected T convertToGenericThroughGson(InputStream inputStream, int dataSize, Type type) throws IOException, JSONException
    {
        String jsonString = convertToString(inputStream, dataSize);
        Gson gson = new Gson();
        // Malformed JSON raises Gson's unchecked JsonSyntaxException rather than the declared
        // JSONException.
        return gson.fromJson(jsonString, type);
    }


}
