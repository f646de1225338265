/*
 * Turns a Retrofit callback for a single-item detail call into one DetailLoadedCallback.onItem
 * call, pairing an item built by Result.Builder with a DetailResponseInfo. The
 * useMelvitraStatusCode flag, held by the MelvitraResponseCallback superclass, chooses the path.
 * When it is set, onResponse goes either through processSuccess/notifySuccess or through
 * processFailure/notifyFailure, checking both the HTTP status and the body's own code. When it is
 * clear, every outcome goes through onCompletion, which looks only at HTTP success. Each path
 * makes at most one onItem call, and none calls it when the listener is null.
 */
package com.melvitra.support.webservices.v2.data;

import com.google.gson.Gson;
import com.melvitra.support.webservices.ApiDetailResponse;
import com.melvitra.support.webservices.ApiModel;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.DetailLoadedCallback;
import com.melvitra.support.webservices.v2.domain.Item;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailResponseCallback<ItemInterface extends Item, ApiModelType extends ApiModel>
        extends MelvitraResponseCallback
        implements Callback<ApiDetailResponse<ApiModelType>> {

    private final DetailLoadedCallback<ItemInterface> detailLoadedCallback;

    /**
     * Defaults to HTTP-only mode (flag false), unlike the list and plain callbacks, which default
     * to true.
     */
    public DetailResponseCallback(DetailLoadedCallback<ItemInterface> detailLoadedCallback) {
        this(false, detailLoadedCallback);
    }

    public DetailResponseCallback(boolean useMelvitraStatusCode, DetailLoadedCallback<ItemInterface> detailLoadedCallback) {
        super(useMelvitraStatusCode);
        this.detailLoadedCallback = detailLoadedCallback;
    }

    @Override
    public void onResponse(Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response) {
        // In status-code mode a 2xx reply still goes to processFailure if the body is missing or
        // its code is rejected by consideredSuccessfulResponseCode.
        if (useMelvitraStatusCode()) {
            if (consideredSuccessful(response)) {
                processSuccess(call, response);
            } else {
                processFailure(call, response, null);
            }
        } else {
            onCompletion(call, response, null);
        }
    }

    @Override
    public void onFailure(Call<ApiDetailResponse<ApiModelType>> call, Throwable t) {
        // A transport failure has no Response, so both paths get null and depend on the throwable
        // for the message.
        if (useMelvitraStatusCode()) {
            processFailure(call, null, t);
        } else {
            onCompletion(call, null, t);
        }
    }

    private void onCompletion(Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response, Throwable t) {
        // With a null listener nothing is built or parsed and the outcome is dropped.
        if (detailLoadedCallback == null) {
            return;
        }
        // -1 marks "no value"; both codes stay -1 only when no Response arrived.
        int httpStatusCode = -1;
        int melvitraStatusCode = -1;
        String errorMessage = "";
        Result.SingleResult<ItemInterface> result;
        if (response == null) {
            // With no response, the error result uses code -1 and the throwable's message, which
            // may be null because Throwable.getMessage can return null.
            result = new Result.Builder<ItemInterface, ApiModelType>().withError(httpStatusCode, (t != null) ? t.getMessage() : "").singleResult();
            errorMessage = (t != null) ? t.getMessage() : "";
            detailLoadedCallback.onItem(result.result(), responseDetails(httpStatusCode, melvitraStatusCode, errorMessage));
        } else {
            // Success here means Retrofit's 2xx check plus a parsed body; the body code is
            // reported but not checked, so HTTP 200 with body code 500 is still delivered as a
            // detail item.
            if (response.isSuccessful() && response.body() != null) {
                result = new Result.Builder<ItemInterface, ApiModelType>().withDetail(response).singleResult();
                httpStatusCode = response.code();
                melvitraStatusCode = response.body().code();
                errorMessage = response.body().message();
                DetailLoadedCallback.DetailResponseInfo responseInfo = responseDetails(httpStatusCode, melvitraStatusCode, errorMessage);
                detailLoadedCallback.onItem(result.result(), responseInfo);
            } else {
                httpStatusCode = response.code();
                // The body code falls back to 0 when the error body is absent or parses to null.
                melvitraStatusCode = 0;
                try {
                    ApiResponse apiResponse = null;
                    if (response.errorBody() != null) {
                        // The error body is parsed with a fresh Gson into the generic ApiResponse
                        // envelope; malformed JSON makes Gson throw, which lands in the catch
                        // below.
                        apiResponse = new Gson().fromJson(response.errorBody().charStream(), ApiResponse.class);
                    }
                    if (apiResponse != null) {
                        errorMessage = apiResponse.message();
                        melvitraStatusCode = apiResponse.code();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The message is replaced, but melvitraStatusCode keeps whatever was set before
                    // the exception.
                    errorMessage = "Unable to parse response body";
                }
                // The error result carries the HTTP code, while the info object carries both
                // codes.
                result = new Result.Builder<ItemInterface, ApiModelType>().withError(httpStatusCode, errorMessage).singleResult();
                detailLoadedCallback.onItem(result.result(), responseDetails(httpStatusCode, melvitraStatusCode, errorMessage));
            }
        }
    }

    /**
     * Needs HTTP 2xx, a non-null body and a body code accepted by the inherited check; the
     * short-circuit keeps body().code() from running on a null body.
     */
    protected boolean consideredSuccessful(Response<ApiDetailResponse<ApiModelType>> response) {
        boolean responseIsSuccessful = response.isSuccessful() && response.body() != null;
        return responseIsSuccessful && consideredSuccessfulResponseCode(response.body().code());
    }

    private void processSuccess(Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response) {
        notifySuccess(detailLoadedCallback, call, response);
    }

    private void processFailure(Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response, Throwable t) {
        // With no response both codes are 0, not -1 as in onCompletion, and the message is empty;
        // the throwable is only passed on to notifyFailure.
        int httpStatusCode = (response != null) ? response.code() : 0;
        int melvitraStatusCode = (response != null && response.body() != null) ? response.body().code() : 0;
        String errorMessage;
        if (response == null) {
            errorMessage = "";
        } else {
            // A body exists when HTTP was 2xx but the body code was rejected; otherwise the raw
            // error body text becomes the message without being parsed.
            if (response.body() != null) {
                errorMessage = response.body().message();
            } else if (response.errorBody() != null) {
                try {
                    errorMessage = response.errorBody().string();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = "Unable to read response body";
                }
            } else {
                errorMessage = "No error";
            }
        }
        notifyFailure(detailLoadedCallback, httpStatusCode, melvitraStatusCode, errorMessage, call, response, t);
    }

    /**
     * When reached through processSuccess, consideredSuccessful has already made sure
     * response.body() is non-null.
     */
    protected void notifySuccess(DetailLoadedCallback<ItemInterface> detailLoadedCallback, Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response) {
        if (detailLoadedCallback == null) {
            return;
        }
        detailLoadedCallback.onItem(new Result.Builder<ItemInterface, ApiModelType>().withDetail(response).singleResult().result(),
                responseDetails(response.code(), response.body().code(), response.body().message()));
    }

    protected void notifyFailure(DetailLoadedCallback<ItemInterface> detailLoadedCallback, int httpStatusCode, int melvitraStatusCode, String errorMessage, Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response, Throwable t) {
        if (detailLoadedCallback == null) {
            return;
        }
        // The error code prefers the body code and falls back to HTTP: HTTP 200 with body code 403
        // gives 403, while HTTP 404 with no body gives 404.
        detailLoadedCallback.onItem(new Result.Builder<ItemInterface, ApiModelType>().withError(melvitraStatusCode != 0 ? melvitraStatusCode : httpStatusCode, errorMessage).singleResult().result(),
                responseDetails(httpStatusCode, melvitraStatusCode, errorMessage));
    }

    /**
     * Captures the three values in an immutable snapshot; isSuccessful and toString read
     * useMelvitraStatusCode() from the enclosing callback each time they run.
     */
    private DetailLoadedCallback.DetailResponseInfo responseDetails(int httpStatusCode, int melvitraStatusCode, String errorMessage) {
        return new DetailLoadedCallback.DetailResponseInfo() {

            @Override
            public int httpStatusCode() {
                return httpStatusCode;
            }

            @Override
            public int melvitraStatusCode() {
                return melvitraStatusCode;
            }

            @Override
            public String errorMessage() {
                return errorMessage;
            }

            @Override
            public boolean isSuccessful() {
                if (useMelvitraStatusCode()) {
                    // Status-code mode demands exactly 200 for both codes, so HTTP 204 counts as
                    // failure here but as success in HTTP-only mode, where any code from 200 to
                    // 299 passes.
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
                    // Falls back to Object's default string, since the anonymous class extends
                    // Object.
                    return super.toString();
                }
                return "DetailResponse"
                        + "\n -> http: " + httpStatusCode
                        + ((errorMessage != null) ? "\n -> message: " + errorMessage : "");
            }
        };
    }
}
