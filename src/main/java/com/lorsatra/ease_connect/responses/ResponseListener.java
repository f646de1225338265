/*
 * Base for turning a response body stream into a typed success result or a failure value, with
 * callbacks for the outcome and for transfer progress. Subclasses implement processData and
 * processDataOnFail, usually through the protected converters. All of these converters go through
 * getRawData, which copies the stream in 1024-byte chunks, checks shouldContinueProcessRequest()
 * before each chunk and reports progress while shouldBroadcastProgress is set.
 * stopProcessingRequest and the consumed flag are state shared with the code that drives the
 * request.
 */
package com.lorsatra.ease_connect.responses;

import com.lorsatra.ease_connect.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseListener<ResponseType, ResponseFailType>
{


    /**
     * Used both as the length of each read chunk and as the initial capacity of the in-memory
     * buffers.
     */
    protected final int BUFFER_SIZE = 1024;
    protected boolean shouldBroadcastProgress = true;
    /**
     * Checked before every chunk in getRawData; once stopProcessingRequest clears it, nothing here
     * sets it back.
     */
    protected boolean shouldContinueProcessRequest = true;
    /**
     * A one-way flag: setWasConsumedByGeneralListener sets it, and no method here clears it.
     */
    private boolean wasConsumedByGeneralListener;


    public abstract ResponseType processData(InputStream inputStream, int dataSize) throws IOException, JSONException;


    public abstract ResponseFailType processDataOnFail(InputStream inputStream, int dataSize) throws IOException, JSONException;


    public abstract void onSuccess(int statusCode, ResponseType responseType);


    public abstract void onFail(int statusCode, ResponseFailType responseFailType);


    public abstract void onError(String error);

    public abstract void onSendingProgress(float progress);

    public abstract void onReceivingProgress(float progress);


    public void onBeforeResultHandling()
    {
        //not used
    }


    public void onAfterResultHandling()
    {
        //not used
    }


    public boolean shouldContinueProcessRequest()
    {
        return shouldContinueProcessRequest;
    }


    public void stopProcessingRequest()
    {
        shouldContinueProcessRequest = false;
    }


    public boolean shouldUseGeneralResponseListener()
    {
        return true;
    }


    public boolean shouldBroadcastProgress()
    {
        return shouldBroadcastProgress;
    }


    public void setShouldBroadcastProgress(boolean shouldBroadcastProgress)
    {
        this.shouldBroadcastProgress = shouldBroadcastProgress;
    }


    public boolean wasConsumedByGeneralListener()
    {
        return wasConsumedByGeneralListener;
    }


    public void setWasConsumedByGeneralListener()
    {
        wasConsumedByGeneralListener = true;
    }


    protected byte[] convertToBytesArray(InputStream inputStream, int dataSize) throws IOException
    {
        ByteArrayOutputStream byteArrayOutputStream;
        byte[] bytesArray;

        byteArrayOutputStream = getRawDataAsByteArrayOutputStream(inputStream, dataSize);
        bytesArray = byteArrayOutputStream.toByteArray();
        return bytesArray;
    }


    /**
     * Reads the rest of the stream, decodes it as UTF-8 and logs the full body at debug level
     * under the comm_logs tag; a null stream gives an empty string.
     */
    protected String convertToString(InputStream inputStream, int dataSize) throws IOException
    {
        ByteArrayOutputStream byteArrayOutputStream;
        String outputString;

        byteArrayOutputStream = getRawDataAsByteArrayOutputStream(inputStream, dataSize);
        outputString = byteArrayOutputStream.toString("UTF-8");

        Log.d("comm_logs", String.format("resp_data(len: %d):  %s", dataSize, outputString));

        return outputString;
    }


    /**
     * An empty body, for example from a null stream, makes the JSONObject constructor throw
     * JSONException.
     */
    protected JSONObject convertToJsonObject(InputStream inputStream, int dataSize) throws IOException, JSONException
    {
        String readedStream;
        JSONObject jsonObj;

        readedStream = convertToString(inputStream, dataSize);
        jsonObj = new JSONObject(readedStream);
        return jsonObj;
    }


    protected JSONArray convertToJsonArray(InputStream inputStream, int dataSize) throws IOException, JSONException
    {
        String readedStream;
        JSONArray jsonArray;

        readedStream = convertToString(inputStream, dataSize);
        jsonArray = new JSONArray(readedStream);
        return jsonArray;
    }


    protected ByteArrayOutputStream getRawDataAsByteArrayOutputStream(InputStream inputStream, int dataSize) throws IOException
    {
        ByteArrayOutputStream byteArrayOutputStream;

        byteArrayOutputStream = new ByteArrayOutputStream(BUFFER_SIZE);
        getRawData(inputStream, dataSize, byteArrayOutputStream);

        return byteArrayOutputStream;
    }


    /**
     * Reads until end of stream, so dataSize only scales the progress value and never limits how
     * much is copied; the output stream is left open for the caller.
     */
    protected void getRawData(InputStream inputStream, int dataSize, OutputStream outputStream) throws IOException
    {
        final byte[] buffer;
        int bytesRead;
        int totalBytesRead = 0;

        if (inputStream != null)
        {
            buffer = new byte[BUFFER_SIZE];
            // Checked before each read, so a cancel takes effect after the current chunk and
            // leaves partial output without any exception.
            while (shouldContinueProcessRequest())
            {
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1)
                    break;
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

                // Progress is bytes so far divided by dataSize: with dataSize 4096, a first full
                // chunk of 1024 bytes reports 0.25, and a dataSize of 0 gives Infinity.
                if (shouldBroadcastProgress)
                    onReceivingProgress((float) totalBytesRead / dataSize);
            }
        }
    }


}
