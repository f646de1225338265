package com.melvitra.consent.data;

/**
 * A user's consent as the consent service answers it and the device stores it (Gson).
 */
public final class Gdpr {

    /**
     * The id the consent is kept under: the access id, else the device id.
     */
    private String id;
    private boolean consentGiven;

    public String id() {
        return id;
    }

    public boolean consentGiven() {
        return consentGiven;
    }

    public void setConsentGiven(boolean consentGiven) {
        this.consentGiven = consentGiven;
    }
}
