package at.ixronex.card360.factory;

import android.util.Log;

import at.melvitra.android.library.database.IDatabaseRow;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.db.CardRow;
import at.ixronex.card360.db.IDatabaseAdapter;
import at.ixronex.card360.db.utils.DatabaseAdapterUtils;
import at.ixronex.card360.models.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Card persistence goes through the database adapter of Card360Application. Every call fetches the
 * adapter afresh, so the application instance must exist before any method runs.
 */
public class DataFactory implements IDataFactory {

    private static final String TAG = DataFactory.class.getSimpleName();

    private static IDataFactory instance = null;


    @Override
    public String getCardType(String cardId) {
        return null;
    }

    /**
     * The constructor is protected so subclasses can replace insert.
     */
    protected DataFactory() {
    }

    /**
     * Creation is not locked. A racing first call could build two instances, but the factory holds
     * no state of its own, so either behaves the same.
     */
    public static IDataFactory getInstance() {
        if (instance == null) {
            instance = new DataFactory();
        }
        return instance;
    }

    /**
     * All cards are converted before the adapter is called. A null list throws before anything is
     * written, and an empty list still reaches the adapter.
     */
    @Override
    public void insertCardsTransactional(List<Card> cards) {

        List<IDatabaseRow> cardRows = new ArrayList<>();

        //iterate over all the cards and translate them into databaserows
        for (Card card : cards) {

            IDatabaseRow row = DatabaseAdapterUtils.getCardRowFromCard(card);
            cardRows.add(row);
        }
        insertTransactional(cardRows);
    }

    /**
     * performs a transactional insert on a database row list.
     *
     * @param cards
     */
    private void insertTransactional(final List<IDatabaseRow> cards) {
        getAdapter().insertTransactional(cards);
    }

    @Override
    public void updateCardTransactional(List<Card> cards) {

        List<IDatabaseRow> cardRows = new ArrayList<>();

        //iterate over all the cards and translate them into databaserows
        for (Card card : cards) {

            IDatabaseRow row = DatabaseAdapterUtils.getCardRowFromCard(card);
            cardRows.add(row);
        }
        updateTransactional(cardRows);
    }

    /**
     * performs a transactional update on a database row list.
     *
     * @param cards
     */
    private void updateTransactional(final List<IDatabaseRow> cards) {
        getAdapter().updateTransactional(cards);
    }

    @Override
    public boolean insertCard(final Card card) {

        if (card == null) {
            return false;
        }

        // A false result is taken to mean the row already exists, and the card is updated instead.
        final boolean result = insert(getCardRowFromCard(card));

        //if the row already exists, we have to perform an update
        if (result) {
            return true;
        } else {
            // The update keys on the card's own type and id. If no such row exists, or the
            // converted row carries another id, nothing is written and false is returned.
            final CardRow stored = getCardRowById(card.getType(), card.getCardId());
            final CardRow cardNew = getCardRowFromCard(card);
            if ((stored == null) || (cardNew == null) || !cardNew.getCardId().equals(stored.getCardId())) {
                return false;
            }
            updateCard(card.getType(), card.getCardId(), card);
            return true;
        }
    }

    /**
     * performs a insert operation in the database.
     *
     * @param card
     * @return true if the row was inserted.
     */
    protected boolean insert(final CardRow card) {
        return getAdapter().insert(card);
    }

    /**
     * @param cardType
     * @return
     */
    @Override
    public List<Card> getAllCards(final String cardType) {

        // getAllCards() passes a null cardType to ask for cards of every type.
        final List<Card> cards = new ArrayList<Card>();

        final List<CardRow> cardRows = getAdapter().getCardRows(cardType);
        for (CardRow cardRow : cardRows) {

            final Card card = getCardFromCardRow(cardRow);

            cards.add(card);
        }
        return cards;
    }

    @Override
    public List<Card> getAllCards() {
        return getAllCards(null);
    }


    @Override
    public void deleteAll() {
        Log.d(TAG, "performs a delete on all the data from the database.");
        getAdapter().deleteAll();
    }

    /**
     * deletes a card from the storage.
     *
     * @param cardId, id of card to be deleted
     */
    @Override
    public boolean deleteCardById(final String cardType, final String cardId) {

        // Returns false without attempting a delete when no row matches both type and id.
        boolean result = false;

        final CardRow card = getCardRowById(cardType, cardId);

        if (card != null) {
            result = deleteRow(card);
        }
        return result;
    }

    /**
     * deletes a row from the storage.
     *
     * @param cardRow
     * @return true if the row was deleted
     */
    private boolean deleteRow(final CardRow cardRow) {
        return getAdapter().delete(cardRow);
    }

    /**
     * returns a card with the specific id.
     *
     * @param cardType
     * @param cardId
     * @param lifeTimeCardNumber
     * @return
     */
    @Override
    public Card getCardById(final String cardType, final String cardId, final String lifeTimeCardNumber) {

        Log.d(TAG, "gets a card by id." + cardId);

        Card card = null;

        final CardRow cardRow = getCardRowById(cardType, cardId);

        if (cardRow != null) {
            card = getCardFromCardRow(cardRow);

        }
        return card;
    }

    @Override
    public void updateCard(String cardType, String cardId, Card card) {

        final CardRow cardRow = getCardRowById(cardType, cardId);

        // Only an existing row is overwritten. A missing row is not inserted.
        if (cardRow != null) {

            final CardRow cardNew = getCardRowFromCard(card);

            // The converted row must carry the same id as the stored row, otherwise the update is
            // skipped silently. The cardId parameter serves only for the lookup, and a null id in
            // the new row throws here.
            if ((cardNew != null) && cardNew.getCardId().equals(cardRow.getCardId())) {
                Log.d(TAG, "updating the card row with id:" + cardId);
                updateRow(cardNew);
            }
        }
    }

    @Override
    public Card getCardById(final String cardType, final String id) {
        return getCardById(cardType, id, null);
    }

    /**
     * updates the given cardRow into the database
     *
     * @param cardRow
     */
    private void updateRow(final CardRow cardRow) {
        getAdapter().update(cardRow);
    }

    /**
     * returns the cardRow which holds a certain card id.
     *
     * @param cardId
     * @return the cardRow with the id.
     */
    private CardRow getCardRowById(final String cardType, final String cardId) {
        return getAdapter().getCardRowById(cardType, cardId);
    }

    /**
     * translates the given cardRow into a Card object
     *
     * @param cardRow
     * @return Card object
     */
    private Card getCardFromCardRow(final CardRow cardRow) {
        return DatabaseAdapterUtils.toCard(cardRow);
    }

    @Override
    public boolean insertCardTransactional(final Card card) {
        // Unlike insertCard, there is no update fallback. The raw insert result is returned, so
        // false can mean the row already exists.
        Log.d(TAG, "insert a card into the database");
        return insert(getCardRowFromCard(card));
    }

    /**
     * translates the given card into a CardRow
     *
     * @param card
     * @return CardRow object
     */
    private CardRow getCardRowFromCard(final Card card) {
        return DatabaseAdapterUtils.getCardRowFromCard(card);
    }

    /**
     * returns the adapter used which wraps the database Operations
     *
     * @return the adapter handling database operations
     */
    private IDatabaseAdapter getAdapter() {
        return Card360Application.getInstance().getDatabaseAdapter();
    }
}
