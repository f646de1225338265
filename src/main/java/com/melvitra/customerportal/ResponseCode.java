package com.melvitra.customerportal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@SuppressWarnings("unused")
public @interface ResponseCode {

    /**
     * Client failed to register a token at backend
     */
    int LOCAL_ERROR = 0;

    /**
     * Backend did not return any details at request
     */
    int NO_RESPONSE_OR_TIMEOUT = -1;

    /**
     * The request produced a response (possibly an error response), saved in the response value
     */
    int OK = 200;

    /**
     * Something went wrong but we have no idea what.
     */
    int INTERNAL_SERVER_ERROR = 500;

    /**
     * Something went wrong but we have no idea what.
     *
     * @deprecated This is an old name for {@value #INTERNAL_SERVER_ERROR}
     */
    @Deprecated int ERR_INTERNAL_SERVER_ERROR = INTERNAL_SERVER_ERROR;

    int BAD_REQUEST = 400;
    int UNAUTHORIZED = 401;
    int FORBIDDEN = 403;
    int NOT_FOUND = 404;
    int METHOD_NOT_ALLOWED = 405;
    int UNSUPPORTED_MEDIA_TYPE = 415;
    int UNPROCESSABLE_ENTRY = 422;

    int ERR_USERNAME_EXISTS = 10;
    int ERR_EMAIL_EXISTS = 11;
    int ERR_CREDENTIALS_NOT_VALID = 20;
    int ERR_USERNAME_TOO_LONG = 40;
    int ERR_INPUT_INVALID = 70;
    int ERR_ITEM_NOT_FOUND = 80;
    int ERR_NOT_ALLOWED = 79;

}
