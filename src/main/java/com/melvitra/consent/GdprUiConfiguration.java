package com.melvitra.consent;

import androidx.annotation.NonNull;

/**
 * What the consent screen takes from the app.
 */
public interface GdprUiConfiguration {

    /**
     * @return the address the contact button writes to.
     */
    @NonNull
    String contactEmail();
}
