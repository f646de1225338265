package at.ixronex.card360.factory;

import at.ixronex.card360.models.Card;

import java.util.List;

/**
 * Storage contract for cards, which are looked up by card type together with card id.
 */
public interface IDataFactory {

    /**
     * inserts all the cards at once
     *
     * @param list, list of cards
     */
    void insertCardsTransactional(List<Card> list);

    /**
     * updates all the cards at once
     *
     * @param list, list of cards
     */
    void updateCardTransactional(List<Card> list);

    /**
     * Stores a card in the database.
     * If the cardId is already in the database, the
     * existing card gets updated.
     *
     * @param card
     * @return false if the card is null, otherwise true.
     */
    boolean insertCard(final Card card);

    /**
     * @param cardType
     * @return
     */
    List<Card> getAllCards(final String cardType);

    /**
     * returns all cards in the database.
     * performs a select query on the database and parses all
     * the received card rows.
     *
     * @return all the cards that are stored in the database.
     */
    List<Card> getAllCards();

    /**
     * performs a delete on all the data from the database.
     */
    void deleteAll();

    /**
     * Deletes a card from the database.
     * performs a select query on the database to find the card which matches the id.
     *
     * @param cardType: type of card (SLF or Card360)
     * @param cardId:   id of the card to be deleted.
     */
    boolean deleteCardById(final String cardType, final String cardId);

    /**
     * returns the card with the given id.
     * gets the card from the database by a given id.
     *
     * @param cardType, type of card (SLF or Card360)
     * @param cardId:   id of the card to be returned.
     * @return the Card that matches the id. Null otherwise.
     */
    Card getCardById(final String cardType, final String cardId, final String lifeTimeCardNumber);

    /**
     * updates a card in the database.
     *
     * @param cardId
     * @param card
     */

    void updateCard(String cardType, final String cardId, final Card card);

    String getCardType(String cardId);

    /**
     * Same lookup as the three-argument getCardById with no lifetime card number.
     */
    Card getCardById(String cardType, String id);

    /**
     * transactional insert of a single card to the database.
     *
     * @param card
     * @return
     */
    boolean insertCardTransactional(final Card card);
}
