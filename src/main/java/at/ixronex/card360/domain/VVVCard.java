/*
 * Card kind exposing a detail type, encrypted card text and item provider id.
 */
package at.ixronex.card360.domain;

public interface VVVCard {
    int TYPE = 4;

    int detailType();

    String encryptedCard();

    int itemProviderId();
}
