/*
 * Hands the response body back as the open, unread InputStream, so reading the data is left to
 * whoever receives the result; failure bodies are read into UTF-8 text instead.
 */
package com.lorsatra.ease_connect.responses;

import com.lorsatra.ease_connect.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamResponseListener extends ResponseListener<InputStream, String>
{


    @Override
    public boolean shouldContinueProcessRequest()
    {
        return shouldContinueProcessRequest;
    }


    @Override
    public InputStream processData(final InputStream inputStream, int dataSize) throws IOException
    {
        InputStream result;
        Log.d("comm_logs", String.format("resp_data(len: %d): <<< stream (no humanreadable) <<<", dataSize));
        // No bytes are read here, so no progress is reported and dataSize only appears in the log
        // line.
        result = inputStream;
        return result;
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
    public String processDataOnFail(InputStream inputStream, int dataSize) throws IOException
    {
        String errorMessage = convertToString(inputStream, dataSize);
        return errorMessage;
    }


}
