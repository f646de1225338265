package at.ixronex.card360.data.source;

import at.ixronex.card360.domain.VVVCard;

import java.util.List;

/**
 * A DataSource that can also keep cards on the device. Every per-card operation is keyed by the
 * card number string, and callers may rely on hasCard before calling vvvCard. Status values are
 * plain ints as returned by the server, where 200 means active. getCardNumber returns stored
 * numbers in insertion order.
 */
public interface DataSink extends DataSource {

    /**
     * hasCard(String cardNumber)
     * @param cardNumber card number
     * @return is there a card with the given card number in data sink
     */
    boolean hasCard(String cardNumber);

    /**
     * isCardActive(String cardNumber)
     * @param cardNumber card number
     * @return is card with given card number activated
     */
    boolean isCardActive(String cardNumber);

    /**
     * getCardNumber()
     * @return all card numbers
     */
    List<String> getCardNumber();

    /**
     * saveCardNumber(String cardNumber)
     * @param cardNumber card number
     * saves the given card number
     */
    void saveCardNumber(String cardNumber);

    /**
     * getCardActiveStatus(String cardNumber)
     * @param cardNumber card number
     * @return currently saved card active status
     */
    int getCardActiveStatus(String cardNumber);

    /**
     * saveCardActiveStatus(String cardNumber,int status)
     * @param cardNumber card number
     * @param status card active status
     * saves the given card active status
     */
    void saveCardActiveStatus(String cardNumber,int status);

    /**
     * getLastUpdated(String cardNumber)
     * @param cardNumber card number
     * @return last updated date of card
     */
    int getLastUpdated(String cardNumber);

    /**
     * setCard(String cardNumber, VVVCard card)
     * @param cardNumber card number
     * @param card VVVCard object
     * saves given data in SharedPrefrences
     */
    void setCard(String cardNumber, VVVCard card);

    /**
     * deleteCard(String cardNumber)
     * @param cardNumber card number
     * deletes card with the given card Number
     */
    void deleteCard(String cardNumber);
}
