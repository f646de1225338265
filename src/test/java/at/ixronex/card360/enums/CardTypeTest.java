/*
 * Checks CardType's conversions between numeric external codes and internal type keys in both
 * directions, and from internal keys to the prefix a QR code carries.
 */
package at.ixronex.card360.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTypeTest {

    @Test
    public void mapsExternalCodesToInternalTypesAndBack() {
        assertEquals("card360", CardType.toInternal("1"));
        assertEquals("slf", CardType.toInternal("2"));
        // Codes with no type, and null, both map to the empty string instead of failing.
        assertEquals("", CardType.toInternal("3"));
        assertEquals("", CardType.toInternal(null));
        assertEquals("1", CardType.toExternal(CardType.Card360.getType()));
        assertEquals("2", CardType.toExternal(CardType.SLF.getType()));
    }

    @Test
    public void qrCodePrefixOfTheCard360CardIsNotItsKey() {
        assertEquals("360", CardType.toQRCode("card360"));
        assertEquals("slf", CardType.toQRCode("slf"));
        assertEquals("", CardType.toQRCode("other"));
    }
}
