/*
 * Update entry with current and next integer values and a card number.
 */
package at.ixronex.card360.domain;

public interface VVVUpdate {
    int current();

    int next();

    String cardNumber();
}
