package com.melvitra.consent;

import androidx.annotation.Nullable;

/**
 * Names the signed-in user to the consent store.
 */
public interface GdprAccessIdProvider {

    /**
     * @return the user's access id, or null (or empty) while nobody is signed in.
     */
    @Nullable
    String accessId();
}
