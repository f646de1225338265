/*
 * Holds the three stored card values that LocalDataSource.vvvCard rebuilds from preferences; the
 * package-private constructor limits creation to this package, there are no setters, and each
 * accessor returns its field unchanged.
 */
package at.ixronex.card360.data.source.local;

import at.ixronex.card360.domain.VVVCard;

public class VVVCardEntity implements VVVCard {

    private String encryptedCard;
    private int itemProviderId;
    private int detailType;

    VVVCardEntity(String encryptedCard, int itemProviderId, int detailType) {
        this.encryptedCard = encryptedCard;
        this.itemProviderId = itemProviderId;
        this.detailType = detailType;
    }

    @Override
    public String encryptedCard() {
        return encryptedCard;
    }

    @Override
    public int itemProviderId() {
        return itemProviderId;
    }

    @Override
    public int detailType() {
        return detailType;
    }

}
