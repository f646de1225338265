package at.ixronex.card360.enums;

import at.ixronex.card360.R;

/**
 * enum for the title messages for a dialog info box
 */
public enum TitleMessage {

    ERROR(R.string.error),
    SUCCESS(R.string.success),
    NO_INTERNET_CONNECTION(R.string.offline_title),
    CANCELLED(R.string.cancel),
    EMPTY(R.string.empty),
    ATTENTION (R.string.attention);

    private int title;

    /**
     * This holds the string resource id for the dialog title. getTitle returns the id, which must
     * be resolved through resources.
     */
    TitleMessage(final int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }
}
