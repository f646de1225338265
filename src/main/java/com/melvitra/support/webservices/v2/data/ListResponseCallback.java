/*
 * Turns a Retrofit callback for a paged list call into one ListLoadedCallback.onList call,
 * delivering a list built by Result.Builder together with a ListResponseInfo that holds the status
 * codes, the message and the paging numbers. As in the detail callback, useMelvitraStatusCode
 * chooses between the processSuccess/processFailure pair, which also checks the body's code, and
 * onCompletion, which checks HTTP success only. Paging values come from the body's limit, offset
 * and size on success paths and are 0 on every error path. onResponse and onFailure are final, so
 * subclasses change behaviour through consideredSuccessful, notifySuccess, notifyFailure and
 * responseDetails.
 */
package com.melvitra.support.webservices.v2.data;

import com.google.gson.Gson;
import com.melvitra.support.webservices.ApiListResponse;
import com.melvitra.support.webservices.ApiModel;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.ListLoadedCallback;
import com.melvitra.support.webservices.v2.domain.Item;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListResponseCallback<ItemInterface extends Item, ApiModelType extends ApiModel> extends MelvitraResponseCallback implements Callback<ApiListResponse<ApiModelType>> {

    private final ListLoadedCallback<ItemInterface> listLoadedCallback;

    /**
     * Defaults to status-code mode (flag true).
     */
    public ListResponseCallback(ListLoadedCallback<ItemInterface> listLoadedCallback) {
        this(true, listLoadedCallback);
    }

    public ListResponseCallback(boolean useMelvitraStatusCode, ListLoadedCallback<ItemInterface> listLoadedCallback) {
        super(useMelvitraStatusCode);
        this.listLoadedCallback = listLoadedCallback;
    }

    @Override
    public final void onResponse(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response) {
        // Status-code mode sends a 2xx reply with a rejected body code to the failure path;
        // HTTP-only mode hands everything to onCompletion.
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
    public final void onFailure(Call<ApiListResponse<ApiModelType>> call, Throwable t) {
        // A transport failure has no Response; both paths get null and the throwable.
        if (useMelvitraStatusCode()) {
            processFailure(call, null, t);
        } else {
            onCompletion(call, null, t);
        }
    }

    private void onCompletion(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response, Throwable t) {
        // A null listener ends the call before any result is built.
        if (listLoadedCallback == null) {
            return;
        }
        // The -1 codes and the empty message survive only on the no-response branch.
        int httpStatusCode = -1;
        int melvitraStatusCode = -1;
        String errorMessage = "";
        Result.ListResult<ItemInterface> listResult;
        if (response != null) {
            // HTTP-only success: the body code is passed on but not checked, so any body code
            // under a 2xx reply is delivered as a list.
            if (response.isSuccessful() && response.body() != null) {
                listResult = new Result.Builder<ItemInterface, ApiModelType>().withList(response).listResult();
                httpStatusCode = response.code();
                melvitraStatusCode = response.body().code();
                errorMessage = response.body().message();

                // The body's limit becomes pageSize, its offset becomes pageIndex unchanged (not
                // divided by the limit), and its size becomes overallSize; e.g. limit 20, offset
                // 40 and size 135 give pageSize 20, pageIndex 40 and overallSize 135.
                int pageSize = response.body().limit();
                int pageIndex = response.body().offset();
                int overallSize = response.body().size();
                ListLoadedCallback.ListResponseInfo responseInfo = responseDetails(httpStatusCode, melvitraStatusCode, errorMessage, pageSize, pageIndex, overallSize);
                listLoadedCallback.onList(listResult.result(), responseInfo);
            } else {
                httpStatusCode = response.code();
                // The body code defaults to 0 when there is no parsable error envelope.
                melvitraStatusCode = 0;
                ApiResponse apiResponse = null;
                try {
                    if (response.errorBody() != null) {
                        // A fresh Gson reads the error body as the generic ApiResponse; malformed
                        // JSON throws into the catch.
                        apiResponse = new Gson().fromJson(response.errorBody().charStream(), ApiResponse.class);
                    }
                    if (apiResponse != null) {
                        errorMessage = apiResponse.message();
                        melvitraStatusCode = apiResponse.code();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Only the message is replaced; melvitraStatusCode keeps whatever value it
                    // held when the exception was thrown.
                    errorMessage = "Unable to parse response body";
                }
                // The error result carries the HTTP code, not the body code.
                listResult = new Result.Builder<ItemInterface, ApiModelType>().withError(httpStatusCode, errorMessage).listResult();
                // Error paths send zeros for all paging values, which toString then leaves out.
                listLoadedCallback.onList(listResult.result(), responseDetails(httpStatusCode, melvitraStatusCode, errorMessage, 0, 0, 0));
            }
        } else {
            // With no response: code -1 and the throwable's message, which may be null.
            listResult = new Result.Builder<ItemInterface, ApiModelType>().withError(httpStatusCode, (t != null) ? t.getMessage() : "").listResult();
            errorMessage = (t != null) ? t.getMessage() : "";
            listLoadedCallback.onList(listResult.result(), responseDetails(httpStatusCode, melvitraStatusCode, errorMessage, 0, 0, 0));
        }
    }

    /**
     * The short-circuit keeps body().code() from being read on a null body.
     */
    protected boolean consideredSuccessful(Response<ApiListResponse<ApiModelType>> response) {
        boolean responseIsSuccessful = response.isSuccessful() && response.body() != null;
        return responseIsSuccessful && consideredSuccessfulResponseCode(response.body().code());
    }

    private void processSuccess(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response) {
        notifySuccess(listLoadedCallback, call, response);
    }

    /**
     * With no response both codes are 0 rather than -1, and the message is empty; the throwable is
     * forwarded, but notifyFailure does not use its message.
     */
    private void processFailure(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response, Throwable t) {
        int httpStatusCode = (response != null) ? response.code() : 0;
        int melvitraStatusCode = (response != null && response.body() != null) ? response.body().code() : 0;
        String errorMessage;
        if (response == null) {
            errorMessage = "";
        } else {
            // A body exists when HTTP was 2xx but the body code was rejected.
            if (response.body() != null) {
                errorMessage = response.body().message();
            } else if (response.errorBody() != null) {
                try {
                    // The raw error body text is used as is; unlike onCompletion it is not parsed
                    // as JSON, and only an IOException is caught.
                    errorMessage = response.errorBody().string();
                } catch (IOException ex) {
                    errorMessage = "Unable to read response body";
                }
            } else {
                errorMessage = "No error";
            }
        }
        notifyFailure(listLoadedCallback, httpStatusCode, melvitraStatusCode, errorMessage, call, response, t);
    }

    /**
     * When called through processSuccess, the body is known to be non-null, so the body getters
     * below cannot meet a null body.
     */
    protected void notifySuccess(ListLoadedCallback<ItemInterface> listLoadedCallback, Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response) {
        if (listLoadedCallback == null) {
            return;
        }
        Result.ListResult<ItemInterface> listResult = new Result.Builder<ItemInterface, ApiModelType>().withList(response).listResult();
        // On this path pageSize, pageIndex and overallSize are taken from body().limit(),
        // body().offset() and body().size(), as in onCompletion.
        listLoadedCallback.onList(listResult.result(), responseDetails(response.code(), response.body().code(), response.body().message(), response.body().limit(), response.body().offset(), response.body().size()));
    }

    protected void notifyFailure(ListLoadedCallback<ItemInterface> listLoadedCallback, int httpStatusCode, int melvitraStatusCode, String errorMessage, Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response, Throwable t) {
        if (listLoadedCallback == null) {
            return;
        }
        // The error code prefers the body code and falls back to HTTP: body code 401 under HTTP
        // 200 gives 401, while HTTP 500 with no body gives 500.
        Result.ListResult<ItemInterface> result = new Result.Builder<ItemInterface, ApiModelType>().withError(melvitraStatusCode != 0 ? melvitraStatusCode : httpStatusCode, errorMessage).listResult();
        listLoadedCallback.onList(result.result(), responseDetails(httpStatusCode, melvitraStatusCode, errorMessage, 0, 0, 0));
    }

    /**
     * Protected helper that builds the same list result as notifySuccess from a successful
     * response.
     */
    protected Result.ListResult<ItemInterface> getItemInterfaceListResult(Response<ApiListResponse<ApiModelType>> response) {
        return new Result.Builder<ItemInterface, ApiModelType>().withList(response).listResult();
    }

    /**
     * Returns an immutable snapshot: size(), limit() and pageSize() all return the same pageSize
     * value, and offset() and pageIndex() both return pageIndex.
     */
    protected ListLoadedCallback.ListResponseInfo responseDetails(int httpStatusCode, int melvitraStatusCode, String errorMessage, int pageSize, int pageIndex, int overallSize) {
        return new ListLoadedCallback.ListResponseInfo() {
            @Override
            public int size() {
                return pageSize;
            }

            @Override
            public int limit() {
                return pageSize;
            }

            @Override
            public int offset() {
                return pageIndex;
            }

            @Override
            public int pageIndex() {
                return pageIndex;
            }

            @Override
            public int pageSize() {
                return pageSize;
            }

            @Override
            public int overallSize() {
                return overallSize;
            }

            @Override
            public int httpStatusCode() {
                return httpStatusCode;
            }

            @Override
            public int melvitraStatusCode() {
                // Outside status-code mode the HTTP code is reported in place of the body code;
                // e.g. HTTP 201 with body code 0 reports 201.
                return (useMelvitraStatusCode()) ? melvitraStatusCode : httpStatusCode;
            }

            @Override
            public String errorMessage() {
                return errorMessage;
            }

            @Override
            public boolean isSuccessful() {
                // Status-code mode needs both codes to be exactly 200; HTTP-only mode accepts any
                // HTTP code from 200 to 299.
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
                    return "Response meta information"
                            + "\n -> http " + httpStatusCode
                            + "\n -> melvitra " + melvitraStatusCode
                            + "\n -> message " + errorMessage;
                }
                // A null message and any zero paging value are left out, so error infos print only
                // the HTTP code and the message.
                return "ListResponse"
                        + "\n -> http: " + httpStatusCode
                        + ((errorMessage != null) ? "\n -> message: " + errorMessage : "")
                        + ((pageIndex != 0) ? "\n -> limit: " + pageIndex : "")
                        + ((pageSize != 0) ? "\n -> offset: " + pageSize : "")
                        + ((overallSize != 0) ? "\n -> size: " + overallSize : "");
            }
        };
    }

}
