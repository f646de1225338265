/*
 * Holds a request body either as a byte array or as an InputStream, and writes it to an output
 * stream with progress callbacks. The String and JSON constructors turn their input into bytes
 * through Converter. A File becomes a stream whose length is the file size. loadRequestData is the
 * entry point: it checks the listener and isAnyDataPresent, then writes the array at once or hands
 * a stream to writeStreamedData.
 */
package com.lorsatra.ease_connect.requests.data;

import com.lorsatra.ease_connect.interfaces.IRequestData;
import com.lorsatra.ease_connect.responses.ResponseListener;
import com.lorsatra.ease_connect.utils.Converter;
import com.lorsatra.ease_connect.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RequestData implements IRequestData {

    /**
     * Null when built through the stream constructors; isAnyDataPresent treats a null array and an
     * empty one alike.
     */
    private byte[] data;
    private InputStream streamData;
    private boolean isStreamedData = false;
    private long streamedDataLength;
    /**
     * True only for streams this class opened itself from a File, so streams supplied by the
     * caller are left open after writing.
     */
    private boolean closeStreamAfterWrite = false;

    public RequestData() {
        data = new byte[0];
    }

    protected RequestData(boolean isStreamedData) {
        this.isStreamedData = isStreamedData;
    }

    public RequestData(byte[] data) {
        this(false);
        this.data = data;
    }

    public RequestData(String data) {
        this(Converter.convert(data));
        Log.d("comm_logs", "req_data: "+data);
    }

    public RequestData(JSONObject data) {
        this(Converter.convert(data.toString()));
        Log.d("comm_logs", "req_data: "+data.toString());
    }

    public RequestData(JSONArray data) {
        this(Converter.convert(data.toString()));
    }

    public RequestData(File data) throws FileNotFoundException {
        this(new FileInputStream(data));
        // Replaces the available() estimate taken by the InputStream constructor with the full
        // file size.
        streamedDataLength = data.length();
        closeStreamAfterWrite = true;
        Log.d("comm_logs", "req_data: content_of_file"+data.getAbsolutePath());
    }

    public RequestData(InputStream data) {
        this(true);
        streamData = data;

        try {
            // available() is only the count that can be read without blocking. If it reports 0,
            // the stream is still sent, but no progress is reported.
            streamedDataLength = data.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("comm_logs", String.format("req_data(len: %d): >>> data_stream >>>", streamedDataLength));
    }

    @Override
    public void loadRequestData(OutputStream outputStream, ResponseListener listener) throws IOException {
        // Returns without writing or flushing if the listener has stopped the request or there is
        // nothing to send.
        if (!listener.shouldContinueProcessRequest() || !isAnyDataPresent()) {
            return;
        }

        if (isStreamedData()) {
            writeStreamedData(outputStream, listener);
        } else {
            outputStream.write(getData());
            // An array is written in one call, so progress jumps straight to complete, without
            // checking shouldBroadcastProgress.
            listener.onSendingProgress(1.0f);
        }

        outputStream.flush();
    }

    @Override
    public boolean isAnyDataPresent() {
        if (isStreamedData()) {
            if (streamData == null) {
                return false;
            }
        } else {
            if (data == null || data.length <= 0) {
                return false;
            }
        }

        return true;
    }

    protected byte[] getData() {
        return data;
    }

    protected void setData(String data) {
        this.data = Converter.convert(data);
    }

    protected void setData(byte[] data) {
        this.data = data;
    }

    protected InputStream getStreamData() {
        return streamData;
    }

    /**
     * Switches to stream mode without touching streamedDataLength, so progress uses the earlier
     * length, which stays 0 unless a stream constructor set it. The stream is not closed after
     * writing.
     */
    protected void setStreamData(InputStream stream) {
        isStreamedData = true;
        closeStreamAfterWrite = false;
        this.streamData = stream;
    }

    protected boolean isStreamedData() {
        return isStreamedData;
    }

    /**
     * Copies the stream in 1024-byte chunks until it ends or the listener asks to stop, reporting
     * the running fraction after each chunk. Example: a length of 2500 reports about 0.41, then
     * 0.82, then 1.0.
     */
    protected void writeStreamedData(OutputStream outputStream, ResponseListener listener) throws IOException {
        InputStream inputStream = getStreamData();
        long dataLength = streamedDataLength;

        // A length of zero or less skips progress reporting, because progress divides by it.
        if (inputStream == null) {
            return;
        }

        try {
            byte[] buffer = new byte[1024];

            int totalBytesRead = 0;

            while (listener.shouldContinueProcessRequest()) {
                int readBytes = inputStream.read(buffer);

                if (readBytes == -1) {
                    return;
                }

                outputStream.write(buffer, 0, readBytes);

                totalBytesRead += readBytes;

                if (dataLength > 0 && listener.shouldBroadcastProgress()) {
                    listener.onSendingProgress(totalBytesRead / (float) dataLength);
                }
            }
        } finally {
            // Runs on every exit, including an early stop and an I/O error.
            if (closeStreamAfterWrite) {
                inputStream.close();
            }
        }
    }
}
