/*
 * Turns Retrofit responses from the web service into repository results that report success, cache
 * origin, an error code and an error message. A Builder collects the outcome through withList,
 * withDetail, the with overloads, withError and fromCache, and then listResult or singleResult
 * wraps it in the matching result interface. Those results are live views that read the builder's
 * fields on every call, so changing the builder afterwards also changes results already handed
 * out. Success means the stored error code equals 200, which is also the default.
 */
package com.melvitra.support.webservices.v2.data;

import com.melvitra.support.webservices.ApiDetailResponse;
import com.melvitra.support.webservices.ApiListResponse;
import com.melvitra.support.webservices.ApiModel;
import com.melvitra.support.webservices.v2.domain.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Response;

class Result {

    interface Specification{
        boolean forceReload();
    }

    interface ListResult<T> extends RepositoryResult {

        List<T> result();
    }

    interface SingleResult<T> extends RepositoryResult {

        T result();

    }

    interface RepositoryResult {
        boolean success();
        boolean fromCache();
        int errorCode();
        String errorMessage();
    }

    interface OnSingleResult<T> {
        void onResult(SingleResult<T> result);
    }

    interface OnListResult<T> {
        void onResult(ListResult<T> result);
    }


    /**
     * T is the domain type handed out and S the API model type received; the step from S to T is
     * only an unchecked cast.
     */
    static class Builder<T extends Item, S extends ApiModel> {
        private int size;
        private boolean fromCache = false;

        private T item;
        private int errorCode = 200;

        private String errorMessage = "No error message.";
        /**
         * The builder keeps this one list for its whole life: the with overloads clear and refill
         * it, and every ListResult from this builder returns this same list.
         */
        private final List<T> list = new ArrayList<>();


        public ListResult<T> listResult() {
            return new ListResult<T>() {
                @Override
                public List<T> result() {
                    return list;
                }

                @Override
                public boolean success() {
                    return errorCode == 200;
                }

                @Override
                public boolean fromCache() {
                    return fromCache;
                }

                @Override
                public int errorCode() {
                    return errorCode;
                }

                @Override
                public String errorMessage() {
                    return errorMessage;
                }

                @Override
                public String toString() {
                    return "ListResult " + fromCache;
                }
            };
        }

        public SingleResult<T> singleResult() {
            return new SingleResult<T>() {
                @Override
                public T result() {
                    return item;
                }

                @Override
                public boolean success() {
                    return errorCode == 200;
                }

                @Override
                public boolean fromCache() {
                    return fromCache;
                }

                @Override
                public int errorCode() {
                    return errorCode;
                }

                @Override
                public String errorMessage() {
                    return errorMessage;
                }

                @Override
                public String toString() {
                    return "SingleResult " + fromCache;
                }
            };
        }

        /**
         * A null response becomes code 0 with an empty message, and a response without a body
         * becomes an error. Otherwise the body's list and size are stored and the error code is
         * left alone, so it stays 200 unless withError was called earlier.
         */
        public Builder<T, S> withList(Response<ApiListResponse<S>> response){
            if(response == null) {
                return withError(0, "");
            }

            if(response.body() == null) {
                // With no body, the HTTP code becomes the error. The message is the error body's
                // text, or empty when there is no error body.
                return withError(response.code(), errorText(response));
            }

            return with(response.body().list(), response.body().size());
        }

        /**
         * An IOException while reading the error body gives an empty message instead of
         * propagating.
         */
        private static String errorText(Response<?> response) {
            try {
                return response.errorBody() != null ? response.errorBody().string() : "";
            } catch (IOException e) {
                return "";
            }
        }

        /**
         * This handles the same cases as withList, but a present body stores its single detail as
         * the item and leaves the list untouched.
         */
        public Builder<T, S> withDetail(Response<ApiDetailResponse<S>> response){
            if(response == null) {
                return withError(0, "");
            }

            if(response.body() == null) {
                return withError(response.code(), errorText(response));
            }

            return with(response.body().detail());
        }


        @SuppressWarnings("unchecked")
        public Builder<T, S> with(List<S> s, int size) {
            // Clearing first makes the call replace rather than append, so calling with twice
            // keeps only the second batch.
            list.clear();
            list.addAll((Collection<? extends T>) s);
            this.size = size;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder<T, S> with(Collection<S> newitems) {
            list.clear();
            list.addAll((Collection<? extends T>) newitems);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder<T, S> with(S t) {
            this.item = (T) t;
            return this;
        }


        /**
         * Any code other than 200, including the 0 set for a null response, makes success() false.
         */
        public Builder<T, S> withError(int errorCode, String message) {
            this.errorCode = errorCode;
            this.errorMessage = message;
            return this;
        }

        /**
         * This flag only turns on; nothing in the builder sets it back to false.
         */
        public Builder<T, S> fromCache() {
            this.fromCache = true;
            return this;
        }
    }
}
