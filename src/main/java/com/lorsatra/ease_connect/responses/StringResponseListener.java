/*
 * Decodes both success and failure bodies into UTF-8 strings through the shared converter; the
 * progress callbacks are empty.
 */
package com.lorsatra.ease_connect.responses;

import java.io.IOException;
import java.io.InputStream;

public abstract class StringResponseListener extends ResponseListener<String, String>
{


    @Override
    public boolean shouldContinueProcessRequest()
    {
        return shouldContinueProcessRequest;
    }


    @Override
    public String processData(InputStream inputstream, int dataSize) throws IOException
    {
        String result = convertToString(inputstream, dataSize);
        return result;
    }


    @Override
    public String processDataOnFail(InputStream inputStream, int dataSize) throws IOException
    {
        // Delegating keeps one decoding path, so the value passed to onFail has the same form as
        // the one passed to onSuccess.
        return processData(inputStream, dataSize);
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


}
