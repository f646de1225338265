package com.lorsatra.ease_connect.requests;

import com.google.gson.JsonParseException;
import com.lorsatra.ease_connect.interfaces.IConnectionSettings;
import com.lorsatra.ease_connect.responses.GeneralResponseListener;
import com.lorsatra.ease_connect.responses.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * One exchange, run on the thread of its connection's queue or pool. The listener is called on that
 * thread. After cancel() the listener stops reading and writing at the next chunk and gets no
 * further result callback.
 */
public abstract class BaseRequest implements Runnable {

    protected final ResponseListener listener;
    private final IConnectionSettings settings;
    private volatile boolean cancelled;

    protected BaseRequest(ResponseListener listener, IConnectionSettings settings) {
        this.listener = listener;
        this.settings = settings;
    }

    public void cancel() {
        cancelled = true;
        listener.stopProcessingRequest();
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * The settings' general listener sees each result first, unless the request's listener opts
     * out. The request's listener is skipped once the general one has marked it as consumed.
     */
    @SuppressWarnings("unchecked")
    protected void notifySuccess(int statusCode, Object result) {
        if (cancelled) {
            return;
        }
        GeneralResponseListener general = beforeResultHandling();
        if (general != null) {
            general.onSuccess(statusCode, result, listener);
        }
        if (!listener.wasConsumedByGeneralListener()) {
            listener.onSuccess(statusCode, result);
        }
        listener.onAfterResultHandling();
    }

    @SuppressWarnings("unchecked")
    protected void notifyFail(int statusCode, Object result) {
        if (cancelled) {
            return;
        }
        GeneralResponseListener general = beforeResultHandling();
        if (general != null) {
            general.onFail(statusCode, result, listener);
        }
        if (!listener.wasConsumedByGeneralListener()) {
            listener.onFail(statusCode, result);
        }
        listener.onAfterResultHandling();
    }

    protected void notifyError(String error) {
        if (cancelled) {
            return;
        }
        GeneralResponseListener general = beforeResultHandling();
        if (general != null) {
            general.onError(error, listener);
        }
        if (!listener.wasConsumedByGeneralListener()) {
            listener.onError(error);
        }
        listener.onAfterResultHandling();
    }

    /**
     * Returns the general listener that takes part in this result, or null.
     */
    private GeneralResponseListener beforeResultHandling() {
        listener.onBeforeResultHandling();
        GeneralResponseListener general = settings.getGeneralResponseListener();
        if (general == null || !listener.shouldUseGeneralResponseListener()) {
            return null;
        }
        general.onBeforeResultHandling(listener);
        return general;
    }

    /**
     * Reads a peer's answer on a stream link without framing: what the first read brings, plus what
     * has already arrived behind it.
     */
    protected byte[] readAnswer(InputStream inputStream) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readBytes = inputStream.read(buffer);
        while (readBytes > 0 && !cancelled) {
            answer.write(buffer, 0, readBytes);
            if (inputStream.available() <= 0) {
                break;
            }
            readBytes = inputStream.read(buffer);
        }
        return answer.toByteArray();
    }

    /**
     * Hands a stream link's answer to the listener. Such links have no status, so 0 stands in for it.
     */
    protected void handleAnswer(byte[] answer) {
        Object result;
        try {
            result = listener.processData(new ByteArrayInputStream(answer), answer.length);
        } catch (IOException | JSONException | JsonParseException e) {
            notifyError(e.toString());
            return;
        }
        notifySuccess(0, result);
    }
}
