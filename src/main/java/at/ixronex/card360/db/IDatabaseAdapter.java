/*
 * Declares the row storage the app relies on: batch insert, update and delete that return the rows
 * that failed, transactional batches that succeed or fail as a whole, single-row calls, card
 * lookups by type and id with an optional database password, and closing or wiping the store.
 */
package at.ixronex.card360.db;

import at.melvitra.android.library.database.IDatabaseRow;

import java.util.List;

public interface IDatabaseAdapter {

    List<IDatabaseRow> update(List<IDatabaseRow> dbRows);

    List<IDatabaseRow> insert(List<IDatabaseRow> dbRows);

    List<IDatabaseRow> delete(List<IDatabaseRow> dbRows);

    boolean insertTransactional(List<IDatabaseRow> rows);

    CardRow getCardRowById(String cardType, String cardId, String password);

    /**
     * @return null if card not found in database else corresponding card
     */
    CardRow getCardRowById(String cardType, String cardId);

    List<CardRow> getCardRows(String password);

    boolean updateTransactional(List<IDatabaseRow> rows);

    boolean deleteTransactional(List<IDatabaseRow> rows);

    boolean delete(IDatabaseRow dbRows);

    boolean insert(IDatabaseRow dbRows);

    /**
     * @return true if save success otherwise false
     */
    boolean update(IDatabaseRow dbRows);
    void closeAll();
    void deleteAll();
}
