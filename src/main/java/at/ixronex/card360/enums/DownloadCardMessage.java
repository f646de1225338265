/*
 * Pairs each card download outcome with an Android string resource id, which getError hands back
 * for the caller to resolve into text.
 */
package at.ixronex.card360.enums;

import at.ixronex.card360.R;

public enum DownloadCardMessage {

    DATA_ERROR(R.string.generic_could_not_download_card),
    CARD_ALREADY_IN_DATABASE(R.string.card_already_in_database),
    COULD_NOT_STORE(R.string.could_not_store_card),
    COULD_NOT_PARSE_CARD(R.string.could_not_pares_card),
    CARD_WITH_SAME_TYPE_EXISTS(R.string.card_with_same_type_exists),
    GENERAL(R.string.general),
    CARD_ON_OTHER_DEVICE(R.string.card_activated_on_other_device),
    WRONG_USER_INPUT(R.string.wrong_user_input),
    USER_UNDER_14(R.string.user_under_14),
    CARD_DEVICEID_IS_DIFFERENT(R.string.card_deviceid_is_different),
    CARD_EXPIRED(R.string.card_expired),
    NOT_ALLOWED_TO_GET_THIS_CARD(R.string.nr_or_code_wrong),
    /**
     * Success and cancellation also go through this enum, so getError returns a message id whether
     * or not the outcome is an error.
     */
    SUCCESS(R.string.card_stored_successfully),
    /**
     * NO_INTERNET uses the same offline_message resource as QRCodeVerificationMessage.NO_INTERNET.
     */
    NO_INTERNET(R.string.offline_message),
    CARD_DELETED_RESET_ON_OTHER_DEVICE(R.string.card_deleted_reset_on_other_device),
    CANCELLED(R.string.request_cancelled),
    CARD_NOT_VALID(R.string.card_not_valid_message),
    OFFLINE_FOR_MORE_THEN_30_DAYS(R.string.offline_for_more_then_30_days_message),
    CARD_NOT_ACTIVE(R.string.card_not_active_message),
    CARD_INACTIVE_FOR_MONTH(R.string.card_inactive_for_month),
    ERROR_USER_LOGGED_IN_ANOTHER_DEVICE(R.string.error_message_logged_in_on_other_device),
    ERROR_CARD_CURRENTLY_TIED_TO_ANOTHER_DEVICE(R.string.card_currently_tied_to_another_device),
    ERROR_CARD_NO_IMAGE(R.string.no_image_for_card_available);

    /**
     * Holds an R.string id, an int reference to a resource rather than the text itself; it is set
     * once in the constructor.
     */
    private int error;

    DownloadCardMessage(int message) {
        error = message;
    }

    public int getError() {
        return error;
    }
}
