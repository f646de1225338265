package at.ixronex.card360.enums;

/**
 * enum holding the available modeltypes.
 */
public enum ModelType {
    /**
     * Only news and card models are told apart.
     */
    NEWS,
    CARD
}
