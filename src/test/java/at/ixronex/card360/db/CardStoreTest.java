/*
 * Exercises the encrypted card table in two ways. The first test goes through the data provider:
 * insert, insert again as an update, read every field back, update, then delete. Along the way it
 * checks that each write notifies the registered listener with the card id, that the sorted id
 * list and the data cache stay in step, and that deleting removes the stored front image. The
 * second test writes a plain version-91 table, opens it through the helper so it migrates, and
 * reads the row back. It then sets the version one above the current and reopens, expecting an
 * empty table with the current columns.
 */
package at.ixronex.card360.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import at.ixronex.card360.db.utils.DatabaseAdapterUtils;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.models.Card;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;

import at.ixronex.card360.TestSession;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.ImageHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.notification.IUpdateContent;
import at.ixronex.card360.provider.DataProvider;

import android.graphics.Bitmap;

import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The card table as SqlDatabaseAdapter uses it: rows from DatabaseAdapterUtils, written and read
 * through CardRow in the database SqliteDatabaseHelper opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CardStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        TestSession.freshProcess();
    }

    /**
     * Builds a card with fixed field values so reads can be compared exactly; only the type, id,
     * name and status vary.
     */
    private static Card card(String type, String id, String name, int status) {
        Card card = new Card(type, id);
        card.setName(name);
        card.setRegisterPass("secret");
        card.setBirthday(new Date(946684800000L));
        card.setValidUntil(new Date(1893456000000L));
        card.setUpdateTime(1700000000000L);
        card.setCardStatus(status);
        return card;
    }

    private static Card select(SQLiteDatabase db, String type, String id) {
        // A row keyed only by type and id, with the other two arguments null, is filled by select
        // from the database and then turned into a Card.
        CardRow row = new CardRow(type, id, null, null);
        row.select(db);
        return DatabaseAdapterUtils.toCard(row);
    }

    @Test
    public void storesReadsUpdatesAndDeletesCardsOfBothTypesThroughTheDataProvider() {
        DataProvider store = Card360Application.getInstance().getDataProvider();
        List<String> updates = new ArrayList<>();
        // The listener records the id passed on each card update, so the number and order of
        // notifications can be checked.
        Card360Application.getInstance().getContentChangePublisher().register(new IUpdateContent() {
            @Override
            public void updateCard(String result) {
                updates.add(result);
            }

            @Override
            public void updateNews() {
            }

            @Override
            public void updateWebView() {
            }
        });
        String card360 = CardType.Card360.getType();
        String slf = CardType.SLF.getType();
        Card anna = card(card360, "1001", "Anna", 1);
        // Only this card gets a front image, 4 by 3, so reading back a width of 4 shows the image
        // survived the store.
        anna.setFrontImage(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));

        assertTrue(store.insertCard(anna));
        assertTrue(store.insertCard(card(slf, "2002", "Ben", 3)));
        // A stored card is inserted again as an update.
        assertTrue(store.insertCard(card(slf, "2002", "Benedikt", 3)));

        Card stored = store.getCardById(slf, "2002");
        assertEquals("Benedikt", stored.getName());
        assertEquals("secret", stored.getRegisterPass());
        assertEquals(3, stored.getCardStatus());
        assertEquals(new Date(946684800000L), stored.getBirthday());
        assertEquals(Long.valueOf(1700000000000L), stored.getUpdateTime());
        assertEquals(4, store.getCardById(card360, "1001").getFrontImage().getWidth());
        assertEquals(2, store.getAllCards().size());
        // Sorted ids keep insertion order and list 2002 only once, although it was inserted twice.
        assertEquals(Arrays.asList("1001", "2002"), SharedPreferencesHelper.getSortedCardIds());
        // Three notifications, one per insert, the repeat included.
        assertEquals(Arrays.asList("1001", "2002", "2002"), updates);
        assertTrue(Card360Application.getInstance().getDataCache().getCardsMap().containsKey("1001"));

        store.updateCardById(card360, "1001", card(card360, "1001", "Anna Maria", 2));
        assertEquals("Anna Maria", store.getCardById(card360, "1001").getName());
        assertEquals(2, store.getCardById(card360, "1001").getCardStatus());

        // Deletion takes the combined id from CardId.get rather than the type and id apart.
        store.deleteCardById(CardId.get(card360, "1001"));
        assertFalse(store.isCardInDatabase(card360, "1001"));
        assertNull(ImageHelper.getFrontImage(CardId.get(card360, "1001")));
        assertFalse(Card360Application.getInstance().getDataCache().getCardsMap().containsKey("1001"));
        assertEquals(Arrays.asList("2002"), SharedPreferencesHelper.getSortedCardIds());
        // Deleting one card leaves the card of the other type untouched.
        assertEquals("Benedikt", store.getCardById(slf, "2002").getName());
    }

    @Test
    public void upgradeTo92KeepsCardsWithStatusOneAndDowngradeDropsThem() {
        // Opened with the platform's plain SQLite to lay down a database at schema version 91,
        // before the helper has touched it.
        android.database.sqlite.SQLiteDatabase old = context.openOrCreateDatabase(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE Card(_id TEXT PRIMARY KEY, name TEXT, surname TEXT, registerpass TEXT,"
                + " birthday INTEGER, object_type TEXT, valid_until INTEGER, last_online_check INTEGER)");
        // The old table has no status column, and the upgrade must give this row status 1.
        old.execSQL("INSERT INTO Card(_id, name, object_type) VALUES ('1001', 'Anna', 'card360')");
        old.setVersion(91);
        old.close();

        SqliteDatabaseHelper helper = new SqliteDatabaseHelper(context);
        // Opening writable through the helper runs the upgrade from version 91 to the current one.
        SQLiteDatabase db = helper.getWritableDatabase("abc123");
        Card card = select(db, "card360", "1001");
        assertEquals("Anna", card.getName());
        assertEquals(1, card.getCardStatus());
        helper.close();

        android.database.sqlite.SQLiteDatabase newer = context.openOrCreateDatabase(SqliteDatabaseHelper.DEFAULT_DATABASE_NAME, 0, null);
        // One above the current version makes the next open a downgrade.
        newer.setVersion(TablesCreate.VERSION + 1);
        newer.close();

        Cursor rows = CardRow.find(new SqliteDatabaseHelper(context).getWritableDatabase("abc123"), null);
        assertFalse(rows.moveToFirst());
        // After the downgrade no rows remain, but the table has every column the current schema
        // lists.
        assertEquals(TablesCreate.Card.getColumnNames().length, rows.getColumnCount());
        rows.close();
    }
}
