/*
 * Turns a Retrofit callback for calls whose body is only the ApiResponse envelope (a code and a
 * message) into one PlainLoadedCallback.onLoaded call with a PlainResponseInfo. In status-code
 * mode onResponse uses consideredSuccessful to choose notifySuccess or notifyFailure. In HTTP-only
 * mode it builds the info inline and parses the error body with Gson on non-2xx replies. onFailure
 * always takes the processFailure route, whatever the mode. The listener is called with no null
 * check on every path, so it must be non-null.
 */
package com.melvitra.support.webservices.v2.data;

import com.google.gson.Gson;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.PlainLoadedCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlainResponseCallback extends MelvitraResponseCallback implements Callback<ApiResponse> {

    private final PlainLoadedCallback plainLoadedCallback;

    /**
     * Defaults to status-code mode (flag true).
     */
    public PlainResponseCallback(PlainLoadedCallback plainLoadedCallback) {
        this(true, plainLoadedCallback);
    }

    public PlainResponseCallback(boolean useMelvitraStatusCode, PlainLoadedCallback plainLoadedCallback) {
        super(useMelvitraStatusCode);
        this.plainLoadedCallback = plainLoadedCallback;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (useMelvitraStatusCode()) {
            if (consideredSuccessful(response)) {
                processSuccess(call, response);
            } else {
                processFailure(call, response, null);
            }
        } else {
            // HTTP-only mode always notifies the listener; isSuccessful later decides from the
            // HTTP code alone.
            int httpStatusCode = response.code();
            int melvitraStatusCode;
            String errorMessage;
            if (response.isSuccessful()) {
                ApiResponse apiResponse;
                try {
                    apiResponse = response.body();
                    // A 2xx reply with no body, such as HTTP 204 in Retrofit, gives an empty
                    // message and body code 0.
                    if (apiResponse != null) {
                        errorMessage = apiResponse.message();
                        melvitraStatusCode = apiResponse.code();
                    } else {
                        errorMessage = "";
                        melvitraStatusCode = 0;
                    }
                } catch (Exception ex) {
                    errorMessage = "Unable to parse response body " + ex.getMessage();
                    melvitraStatusCode = 0;
                }
                plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
            } else {
                ApiResponse apiResponse = null;
                // Here the body code defaults to -1, not 0, when the error body is missing or
                // cannot be parsed.
                melvitraStatusCode = -1;
                try {
                    if (response.errorBody() != null) {
                        apiResponse = new Gson().fromJson(response.errorBody().charStream(), ApiResponse.class);
                    }
                    if (apiResponse != null) {
                        errorMessage = apiResponse.message();
                        melvitraStatusCode = apiResponse.code();
                    } else {
                        errorMessage = "";
                    }
                } catch (Exception ex) {
                    // The exception's message is appended to the text, and the body code keeps -1
                    // unless it was already read.
                    errorMessage = "Unable to parse response body " + ex.getMessage();
                }
                plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {
        // Runs in both modes; notifyFailure then reports HTTP -1, body code 0 and the throwable's
        // message.
        processFailure(call, null, t);
    }

    /**
     * In status-code mode it needs 2xx, a body and an accepted body code; otherwise only the HTTP
     * status counts.
     */
    protected boolean consideredSuccessful(Response<ApiResponse> response) {
        if (useMelvitraStatusCode()) {
            boolean responseIsSuccessful = response.isSuccessful() && response.body() != null;
            return responseIsSuccessful && consideredSuccessfulResponseCode(response.body().code());
        } else {
            return response.isSuccessful();
        }
    }

    private void processSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
        notifySuccess(plainLoadedCallback, response);
    }

    private void processFailure(Call<ApiResponse> call, Response<ApiResponse> response, Throwable t) {
        notifyFailure(plainLoadedCallback, response, t);
    }


    /**
     * Defaults are HTTP -1 when there is no response, and body code 0 with an empty message when
     * there is no body.
     */
    protected void notifySuccess(PlainLoadedCallback plainLoadedCallback, Response<ApiResponse> response) {
        ApiResponse apiResponse = null;
        int httpStatusCode = -1;
        if (response != null) {
            apiResponse = response.body();
            httpStatusCode = response.code();
        }

        int melvitraStatusCode = 0;
        String errorMessage = "";

        if (apiResponse != null) {
            melvitraStatusCode = apiResponse.code();
            errorMessage = apiResponse.message();
        }
        plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
    }

    protected void notifyFailure(PlainLoadedCallback plainLoadedCallback, Response<ApiResponse> response, Throwable t) {
        int httpStatusCode = -1;
        ApiResponse apiResponse = null;
        if (response != null) {
            httpStatusCode = response.code();
            apiResponse = response.body();
        }

        int melvitraStatusCode = 0;
        String errorMessage = "";

        // A body's message wins over the throwable's. Retrofit gives no body for non-2xx replies,
        // so such replies report body code 0 and an empty message, and the error body is never
        // read here.
        if (apiResponse != null) {
            melvitraStatusCode = apiResponse.code();
            errorMessage = apiResponse.message();
        } else if (t != null) {
            errorMessage = t.getMessage();
        }

        plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
    }

    private PlainLoadedCallback.PlainResponseInfo createResponseInfo(int httpStatusCode, int melvitraStatusCode, String errorMessage) {
        return new PlainLoadedCallback.PlainResponseInfo() {
            @Override
            public int httpStatusCode() {
                return httpStatusCode;
            }

            @Override
            public int melvitraStatusCode() {
                // Outside status-code mode the HTTP code stands in for the body code.
                return (useMelvitraStatusCode()) ? melvitraStatusCode : httpStatusCode;
            }

            // Extra accessor outside the interface that returns the raw body code in either mode.
            public Integer status() {
                return melvitraStatusCode;
            }

            @Override
            public String errorMessage() {
                // A null message, such as one from a throwable with none, is reported as empty.
                return (errorMessage != null) ? errorMessage : "";
            }

            @Override
            public boolean isSuccessful() {
                // Status-code mode needs both codes to be exactly 200; otherwise any HTTP code
                // from 200 to 299 passes.
                if (useMelvitraStatusCode()) {
                    return httpStatusCode == 200 && melvitraStatusCode == 200;
                }
                return httpStatusCode >= 200 && httpStatusCode < 300;
            }

            @Override
            public boolean failed() {
                return !isSuccessful();
            }

            @Override
            public String toString() {
                if (useMelvitraStatusCode()) {
                    // errorMessage is concatenated raw here, so a null message prints as "null"
                    // even though errorMessage() returns "".
                    return "Response meta information"
                            + "\n -> http " + httpStatusCode
                            + "\n -> melvitra " + melvitraStatusCode
                            + "\n -> message " + errorMessage;
                }
                return "StatusResponse"
                        + "\n -> http: " + httpStatusCode
                        + ((errorMessage != null) ? "\n -> message: " + errorMessage : "");
            }
        };
    }
}
