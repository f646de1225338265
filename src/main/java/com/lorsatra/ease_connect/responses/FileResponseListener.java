/*
 * Saves a response body as a file in a given directory and returns that file, while failure bodies
 * are read as UTF-8 text. Progress flows through the inherited chunked copy to
 * onReceivingProgress, which concrete subclasses still supply, and stopProcessingRequest can leave
 * the file short.
 */
package com.lorsatra.ease_connect.responses;

import com.lorsatra.ease_connect.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileResponseListener extends ResponseListener<File, String>
{


    @Override
    public boolean shouldContinueProcessRequest()
    {
        return shouldContinueProcessRequest;
    }


    /**
     * The name joins currentTimeMillis and nanoTime digits, and the directory must already exist,
     * or the FileOutputStream constructor throws FileNotFoundException.
     */
    public File processData(InputStream inputstream, int dataSize, File directory) throws IOException
    {
        File file;
        File tempFile;
        String fileName;
        FileOutputStream fileOutputStream;

        fileName = String.valueOf(System.currentTimeMillis()) + String.valueOf(System.nanoTime());

        tempFile = new File(directory, fileName);

        fileOutputStream = new FileOutputStream(tempFile.getAbsolutePath());

        try
        {
            getRawData(inputstream, dataSize, fileOutputStream);
        }
        finally
        {
            // Closing in finally releases the handle even when reading throws; any partly written
            // file stays on disk.
            fileOutputStream.close();
        }

        file = new File(tempFile.getAbsolutePath());

        Log.d("comm_logs", String.format("resp_data(len: %d): file_path %s", dataSize, tempFile.getAbsolutePath()));

        return file;
    }


    @Override
    public void onSendingProgress(float progress)
    {
        //not used
    }


    @Override
    public File processData(InputStream inputStream, int dataSize)
    {
        //not used
        return null;
    }


    @Override
    public String processDataOnFail(InputStream inputStream, int dataSize) throws IOException
    {
        String convertedDataToString;

        // Progress is turned off for the error body, and it stays off for this instance
        // afterwards.
        setShouldBroadcastProgress(false);
        convertedDataToString = convertToString(inputStream, dataSize);
        return convertedDataToString;
    }


}
