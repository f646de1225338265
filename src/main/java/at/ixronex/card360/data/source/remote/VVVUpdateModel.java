/*
 * Carries a current value, a next value and a card number for the VVVUpdate interface; the
 * constructor sets all three, and the getters return them as given, with no setters.
 */
package at.ixronex.card360.data.source.remote;

import at.ixronex.card360.domain.VVVUpdate;

public class VVVUpdateModel implements VVVUpdate {

    private int current;
    private int next;
    private String cardNumber;

    public VVVUpdateModel(int current, int next, String cardNumber) {
        this.current = current;
        this.next = next;
        this.cardNumber = cardNumber;
    }

    @Override
    public int current() {
        return current;
    }

    @Override
    public int next() {
        return next;
    }

    @Override
    public String cardNumber() {
        return cardNumber;
    }
}
