package com.tjeannin.apprate;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int application_name_unknown = 0x7f0f0032;
        public static final int dialog_message = 0x7f0f00ab;
        public static final int dialog_negative_button = 0x7f0f00ae;
        public static final int dialog_neutral_button = 0x7f0f00af;
        public static final int dialog_positive_button = 0x7f0f00b1;
        public static final int dialog_title = 0x7f0f00b2;
        public static final int send_feedback_dialog_title = 0x7f0f0201;
        public static final int send_feedback_dialog_message = 0x7f0f01fe;
        public static final int send_feedback_dialog_positive_button = 0x7f0f0200;
        public static final int send_feedback_dialog_negative_button = 0x7f0f01ff;
        public static final int email_heading_app_version = 0x7f0f00b9;
        public static final int email_heading_android_version = 0x7f0f00b8;
        public static final int email_heading_android_device = 0x7f0f00b7;
        public static final int toast_play_store_missing_error = 0x7f0f0215;
        public static final int feedback_email_subject_line = 0x7f0f00db;
        public static final int send_email = 0x7f0f01fc;
        public static final int feedback_email_header = 0x7f0f00da;
        public static final int like_app_dialog_negative_button = 0x7f0f011a;
        public static final int like_app_dialog_title = 0x7f0f011c;
        public static final int like_app_dialog_message = 0x7f0f0119;
        public static final int like_app_dialog_positive_button = 0x7f0f011b;

        public static final int app_name = 0x7f0f0030;
    }

}
