package com.melvitra.support.webservices;

/**
 * Class holding variables and constants necessary for library for internal usage
 */
public final class Constants {

    /**
     * Holds only constants, and the private constructors here and in the nested classes prevent
     * instances. The nested classes are not static, but their fields are compile-time constants,
     * so they are read as Constants.Header.CONTENT_LANGUAGE without any instance.
     */
    private Constants() {
    }

    /**
     * Class holding constant IDs representing response statuses from the API
     */
    public final class ResponseCode {

        /**
         * Request was successful
         */
        public static final int OK = 200;
        /**
         * An error occurred when communicating with server, information in request body are correct, internal error
         */
        public static final int ERR_INTERNAL_SERVER_ERROR = 500;
        /**
         * An error occurred when creating user, username entered by user already exists
         */
        public static final int ERR_USERNAME_EXISTS = 10;
        /**
         * An error occurred when creating user, email entered by user already exists
         */
        public static final int ERR_EMAIL_EXISTS = 11;
        /**
         * An login attempt failed, username or email is wrong or does not exist
         */
        public static final int ERR_CREDENTIALS_NOT_VALID = 20;
        /**
         * An error occurred when creating user, username entered by user is too long
         */
        public static final int ERR_USERNAME_TOO_LONG = 40;
        /**
         * Action not permitted by user
         */
        public static final int ERR_NOT_ALLOWED = 79;
        /**
         * Error occurred when trying to retrieve already deleted item
         */
        public static final int ERR_ITEM_NOT_FOUND = 80;
        /**
         * Input set into service method is not valid
         */
        public static final int ERR_INPUT_INVALID = 70;

        /**
         * ApiResponse.success() compares the status code only with OK. So 500 and every
         * application code here (10, 11, 20, 40, 70, 79, 80) count as failure. The numbers are not
         * grouped or ordered by meaning.
         */
        private ResponseCode() {
        }
    }

    /**
     * Class holding constant strings representing names of headers in HTTP(S) request
     */
    public final class Header {

        /**
         * Header with client identification (tenant ID) on the client's backend
         */
        public static final String MELVITRA_CLIENT_ID = "melvitra-Client-Id";
        /**
         * Header with access identification, an alias for the client identification.
         */
        public static final String MELVITRA_ACCESS_ID = "melvitra-Access-Id";
        /**
         * Header with access token which will provide API authentication for external apps
         */
        public static final String MELVITRA_ACCESS_TOKEN = "melvitra-Access-Token";
        /**
         * Header with device information, like platform version and device model
         */
        public static final String MELVITRA_DEVICE_INFO = "melvitra-Device-Info";
        /**
         * Header with unique ID of device
         */
        public static final String MELVITRA_UNIQUE_DEVICE_ID = "melvitra-Unique-Device-Id";
        /**
         * Header with platform identification of device
         */
        public static final String MELVITRA_PLATFORM_ID = "melvitra-Platform-Id";
        /**
         * Header with application context, like application name and version
         */
        public static final String MELVITRA_APP_NAME = "melvitra-App-Name";
        /**
         * Header with application context, like application name and version
         */
        public static final String MELVITRA_APP_VERSION = "melvitra-App-Version";
        /**
         * Header with application context, like application name and version
         */
        public static final String MELVITRA_APP_BUILD = "melvitra-App-Build";
        /**
         * Header with content language in ISO code e.g.: en
         */
        public static final String CONTENT_LANGUAGE = "Content-Language";

        /**
         * HTTP header names are case-insensitive, so the lower-case prefix does not matter to the
         * server. The three app headers carry name, version and build separately.
         */
        private Header() {
        }
    }

    /**
     * Class holding constant strings which are used in GET requests in URL as parameters
     */
    public final class Query {

        /**
         * Integer, id of item which is requested
         */
        public static final String ID = "id";
        /**
         * Integer, in case lists are paginated, this is the number of results per page
         */
        public static final String PAGE_SIZE = "pagingresults";
        /**
         * Integer, in case lists are paginated, this is the index of page to retrieve
         */
        public static final String PAGE_INDEX = "pagingindex";
        /**
         * Integer, type of service, which we want to retrieve
         */
        public static final String TYPE = "type";

        /**
         * Keys for URL query parameters. Pagination here is page-based, with a page index and
         * results per page. ApiListResponse instead reports limit and offset.
         */
        private Query() {
        }
    }
}
