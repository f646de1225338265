/*
 * Converts card data between the stored CardRow form and the Card model, and reads primary-key
 * column names from a table definition. Dates travel as epoch-millisecond Long values in rows and
 * as Date objects on cards; toCard turns them into Dates, and toCardRow, reached through
 * getCardsRows and getCardRowFromCard, turns them back, leaving null for a missing date.
 */
package at.ixronex.card360.db.utils;

import at.melvitra.android.library.database.GenericColumn;
import at.melvitra.android.library.database.IDatabaseRow;
import at.ixronex.card360.db.CardRow;
import at.ixronex.card360.db.TablesCreate;
import at.ixronex.card360.models.Card;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DatabaseAdapterUtils {

    private DatabaseAdapterUtils() {
    }

    /**
     * Row text fields that are null are not set, so the card keeps whatever its constructor gave
     * it. A stored millisecond value such as 86400000 becomes a Date one day after the epoch.
     */
    public static Card toCard(CardRow cardRow) {
        Card card = new Card(cardRow.getCardType(), cardRow.getCardId());

        if (cardRow.getCardName() != null) {
            card.setName(cardRow.getCardName());
        }
        if (cardRow.getCardSurName() != null) {
            card.setSurname(cardRow.getCardSurName());
        }
        if (cardRow.getPassword() != null) {
            card.setRegisterPass(cardRow.getPassword());
        }
        if (cardRow.getCardBirthday() != null) {
            Date date = new Date(cardRow.getCardBirthday());
            DateFormat format = DateFormat.getDateInstance();
            String dateStr = format.format(date);
            card.setBirthday(date);
        }

        card.setType(cardRow.getCardType());

        if (cardRow.getCardUpdateTime() != null) {
            DateFormat format = DateFormat.getDateTimeInstance();
            String dateStr = format.format(new Date(cardRow.getCardUpdateTime()));
        }

        if (cardRow.getCardValidUntil() != null) {
            Date date = new Date(cardRow.getCardValidUntil());
            DateFormat format = DateFormat.getDateInstance();
            String dateStr = format.format(date);
            card.setValidUntil(new Date(cardRow.getCardValidUntil()));
        }

        // The update time is copied as the raw Long, null included, unlike the two Date fields
        // above.
        card.setUpdateTime(cardRow.getCardUpdateTime());
        card.setCardStatus(cardRow.getCardStatus());
        return card;
    }

    /**
     * Null cards turn into null rows and are left out, so the result can be shorter than the
     * input; an empty input gives an empty list.
     */
    public static List<IDatabaseRow> getCardsRows(List<Card> cards) {
        List<IDatabaseRow> cardRows = new ArrayList<>();
        for (Card card : cards) {
            CardRow cardRow = toCardRow(card);
            if (cardRow != null) {
                cardRows.add(cardRow);
            }
        }
        return cardRows;
    }

    private static CardRow toCardRow(Card card) {
        if (card == null) return null;
        Date birthday = card.getBirthday();
        Long bDate = (birthday != null) ? birthday.getTime() : null;

        Date validUntil = card.getValidUntil();
        Long vDate = (validUntil != null) ? validUntil.getTime() : null;

        return new CardRow(card.getCardId(), card.getName(),
                card.getSurname(), card.getRegisterPass(),
                card.getType(), bDate, vDate, card.getUpdateTime(), card.getCardStatus());
    }

    /**
     * Keeps the field names of primary-key columns in the order getColumns returns them; a table
     * with none gives an empty array.
     */
    public static String[] getPrimaryColumns(TablesCreate table) {
        List<String> primaryColumns = new ArrayList<>();
        for (GenericColumn column : table.getColumns()) {
            if (column.isPrimaryKey()) {
                primaryColumns.add(column.getFieldName());
            }
        }
        return primaryColumns.toArray(new String[primaryColumns.size()]);
    }


    /**
     * Public entry to the same conversion, returning null for a null card.
     */
    public static CardRow getCardRowFromCard(Card card) {
        return toCardRow(card);
    }
}
