/*
 * Pairs a numeric uaid with its token string under the uaid and token JSON keys; toString prints
 * both values, the token in full.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

public final class UaidToken {
    @SerializedName("uaid")
    protected long uaid;
    @SerializedName("token")
    protected String uaidToken;

    public UaidToken(long uaid, String uaidToken) {
        this.uaid = uaid;
        this.uaidToken = uaidToken;
    }

    @Override
    public String toString() {
        return "UaidToken [uaid=" + uaid + ", uaidToken=" + uaidToken + "]";
    }
}
