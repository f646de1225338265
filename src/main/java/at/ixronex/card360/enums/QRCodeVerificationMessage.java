/*
 * Pairs each QR code scan outcome with an Android string resource id, which getError returns for
 * the caller to resolve into text.
 */
package at.ixronex.card360.enums;

import at.ixronex.card360.R;

public enum QRCodeVerificationMessage {

    USER_TAKES_PART_IN_THE_QUEST(R.string.QR_CODE_SCAN_ERROR_422),
    NO_INTERNET(R.string.offline_message),
    GENERAL(R.string.general_qr_code),
    EXPIRED(R.string.expired_quest),
    LIMIT(R.string.limit_exceeded),
    OVER(R.string.quest_over);

    private int error;

    QRCodeVerificationMessage(int message) {
        this.error = message;
    }

    public int getError() {
        return error;
    }
}
