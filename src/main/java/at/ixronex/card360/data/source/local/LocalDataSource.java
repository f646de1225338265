/*
 * Stores logged-in cards on the device with Android SharedPreferences, and answers the card login
 * call from that store. Two stores are kept in step: the default preferences hold an ordered list
 * of card numbers under numbered keys plus a count, and a separate preference file per card number
 * holds the encrypted card, item provider id, detail type and active status. setCard registers the
 * number in the list before writing the per-card file, and deleteCard removes the card from both
 * stores and from DataProvider. Every DataSource method except vvvCard has an empty body and never
 * invokes its callback.
 */
package at.ixronex.card360.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;
import at.ixronex.card360.data.source.DataSink;
import at.ixronex.card360.domain.VVVCard;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.provider.DataProvider;

import com.melvitra.support.webservices.models.ApiModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 Is used for loading data from the shared preferences.
 */
public class LocalDataSource implements DataSink {

    /**
     * Keys of the number list in the default preferences: each card number is stored under this
     * prefix plus a 1-based index, such as cardNumberKey1, and the count is stored under
     * NUMBER_OF_CARDS_KEY.
     */
    private final String CARD_NUMBER_KEY = "cardNumberKey";
    private final String NUMBER_OF_CARDS_KEY = "numberOfCardsKey";
    /**
     * Prefix of each per-card preference file name; the card number is appended, so card 1234 uses
     * the file SharedPreferencesCardKey1234.
     */
    private final String SHARED_PREFERENCES_CARD_KEY = "SharedPreferencesCardKey";
    /**
     * Keys inside a per-card file; CARD_ACTIVE_KEY holds the last saved status code, where 200
     * counts as active.
     */
    private final String CARD_ACTIVE_KEY = "cardActiveKey";
    private final String ENCRYPTED_CARD_KEY = "encryptedCardKey";
    private final String LAST_UPDATED_KEY = "lastUpdatedKey";
    private String ITEM_PROVIDER_KEY = "itemProviderKey";
    private String DETAIL_TYPE_KEY = "detailTypeKey";

    /**
     * Default preferences of the given context; these hold only the number list, while per-card
     * files are opened through Card360Application.
     */
    private final SharedPreferences sharedPreferences;

    public LocalDataSource(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean hasCard(String cardNumber) {
        // True once setCard has written an encrypted card for this number; a cleared or
        // never-written file returns the null default.
        return Card360Application.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_CARD_KEY + cardNumber, Context.MODE_PRIVATE)
                .getString(ENCRYPTED_CARD_KEY, null) != null;
    }

    @Override
    public boolean isCardActive(String cardNumber) {
        // A missing status reads as -1, so a card with no saved status counts as inactive; only
        // exactly 200 counts as active.
        return Card360Application.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_CARD_KEY + cardNumber, Context.MODE_PRIVATE)
                .getInt(CARD_ACTIVE_KEY, -1) == 200;
    }

    @Override
    public List<String> getCardNumber() {
        // Reads entries 1 through count in order, so the list keeps insertion order; with a count
        // of 2 it reads cardNumberKey1 and cardNumberKey2. A missing entry comes back as an empty
        // string, and a count of 0 gives an empty list.
        List<String> cardNumberList = new ArrayList<>();

        int length = sharedPreferences.getInt(NUMBER_OF_CARDS_KEY, 0);

        for(int i = 1; i <= length; i++) {
            cardNumberList.add(sharedPreferences.getString(CARD_NUMBER_KEY + i, ""));
        }
        return cardNumberList;
    }

    public void saveCardNumber(String cardNumber) {
        // Skips numbers already listed, so setCard can run again for the same card without adding
        // a duplicate.
        if (getCardNumber().contains(cardNumber)) return;

        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();

        // Appends at the next index: with a count of 2 the count becomes 3 and the number goes to
        // cardNumberKey3. Count and entry share one editor, so they are applied together.
        int numberOfCardsAfterSave = sharedPreferences.getInt(NUMBER_OF_CARDS_KEY, 0) + 1;
        preferencesEditor.putInt(NUMBER_OF_CARDS_KEY, numberOfCardsAfterSave);
        preferencesEditor.putString(CARD_NUMBER_KEY + numberOfCardsAfterSave, cardNumber);

        preferencesEditor.apply();
    }

    @Override
    public int getCardActiveStatus(String cardNumber) {
        return Card360Application.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_CARD_KEY + cardNumber, Context.MODE_PRIVATE)
                .getInt(CARD_ACTIVE_KEY, -1);
    }

    public void saveCardActiveStatus(String cardNumber, int status) {
        // Writes only to the per-card file, so the card need not be in the number list;
        // isCardActive and getCardActiveStatus read this value back.
        SharedPreferences.Editor preferencesEditor = Card360Application.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_CARD_KEY + cardNumber, Context.MODE_PRIVATE)
                .edit();

        preferencesEditor.putInt(CARD_ACTIVE_KEY, status);

        preferencesEditor.apply();
    }

    @Override
    public int getLastUpdated(String cardNumber) {
        return 0;
    }

    @Override
    public void setCard(String cardNumber, VVVCard card) {
        saveCardNumber(cardNumber);
        // Writes the three values that vvvCard later reads back; CARD_ACTIVE_KEY is not touched,
        // so a status saved earlier survives a new setCard.
        SharedPreferences.Editor preferencesEditor = Card360Application.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_CARD_KEY + cardNumber, Context.MODE_PRIVATE)
                .edit();

        preferencesEditor.putString(ENCRYPTED_CARD_KEY, card.encryptedCard());
        preferencesEditor.putInt(ITEM_PROVIDER_KEY, card.itemProviderId());
        preferencesEditor.putInt(DETAIL_TYPE_KEY, card.detailType());

        preferencesEditor.apply();
    }

    @Override
    public void deleteCard(String cardNumber) {
        int length = this.sharedPreferences.getInt(NUMBER_OF_CARDS_KEY, 0);

        // Finds the card's 1-based position; the loop does not stop at a match, so a number listed
        // twice resolves to its last position, and -1 means the number is not listed.
        int cardIdIndex = -1;
        for (int i = 1; i <= length; i++) {
            String id = this.sharedPreferences.getString(CARD_NUMBER_KEY + i, "");
            if (id != null && !TextUtils.isEmpty(id) && id.equals(cardNumber)) {
                cardIdIndex = i;
            }
        }
        if (cardIdIndex >= 0) {
            SharedPreferences.Editor preferencesEditor = this.sharedPreferences.edit();
            // Shifts each later entry down by one: with 3 cards and the match at 1, key1 gets
            // key2's value and key2 gets key3's. Reads go to the stored preferences rather than
            // the pending editor, so each read sees the value from before this edit.
            if (cardIdIndex != length) {
                for (int i = cardIdIndex; i < length; i++) {
                    preferencesEditor.putString(CARD_NUMBER_KEY + i, this.sharedPreferences
                            .getString(CARD_NUMBER_KEY + (i + 1), ""));
                }
            }
            // After the shift the last slot holds a duplicate or the deleted number, so it is
            // removed and the count drops by one.
            preferencesEditor.remove(CARD_NUMBER_KEY + length);
            preferencesEditor.putInt(NUMBER_OF_CARDS_KEY, length - 1);
            preferencesEditor.apply();
        }

        // Runs even when the number was not listed: clears the card's stored data and active
        // status, then removes its DataProvider entry by an id built from the SLF card type and
        // the number.
        Card360Application.getInstance().getSharedPreferences(SHARED_PREFERENCES_CARD_KEY + cardNumber, Context.MODE_PRIVATE).edit().clear().apply();
        DataProvider.getInstance().deleteCardById(CardId.get(CardType.SLF.getType(),cardNumber));
    }

    @Override
    public void isVVVCardActive(String cardNumber, String deviceId, long lastUpdated, DataRepository.OnSingleResult<ApiModel> onSingleResult) {
        // No-op
    }

    @Override
    public void uploadPicture(String cardNumber, String deviceId, MultipartBody.Part picture, DataRepository.OnSingleResult<ApiModel> onSingleResult) {
        // No-op
    }

    @Override
    public void vvvCard(String cardnumber, String birthday, String deviceId, boolean force, DataRepository.OnSingleResult<VVVCard> onSingleResult) {
        // Answers from the per-card file only; birthday, deviceId and force are not used, and the
        // callback runs before this method returns.
        SharedPreferences sharedPreferences = Card360Application.getInstance()
                .getSharedPreferences(SHARED_PREFERENCES_CARD_KEY + cardnumber, Context.MODE_PRIVATE);

        String encryptedCard = sharedPreferences.getString(ENCRYPTED_CARD_KEY,null);
        int itemProiderId = sharedPreferences.getInt(ITEM_PROVIDER_KEY, -1);
        int detailType = sharedPreferences.getInt(DETAIL_TYPE_KEY, -1);

        // All three values must be present: a missing string reads as null and a missing int as
        // -1, so a card never written by setCard yields error -2.
        if (encryptedCard != null && itemProiderId >= 0 && detailType >= 0) {
            onSingleResult.onResult(new DataRepository.ResultBuilder<VVVCard>()
                    .with(new VVVCardEntity(encryptedCard, itemProiderId, detailType)).singleResult());
        } else {
            onSingleResult.onResult(new DataRepository.ResultBuilder<VVVCard>()
                    .withError(-2, "local data source error").singleResult());
        }
    }

    @Override
    public void orderCard(String cardNumber, String birthday, String email, String phone, DataRepository.OnSingleResult<ApiModel> onSingleResult) {
        // No-op
    }

    @Override
    public void getNews(Integer pagingIndex, Integer pagingResults, DataRepository.OnListResult<NewsData> onListResult) {
        // No-op
    }

    @Override
    public void logout(String cardNumber, String deviceId, DataRepository.OnSingleResult<Void> onSingleResult) {
        // No-op
    }

    @Override
    public void getReward(String id, DataRepository.OnSingleResult<Reward> onSingleResult) {
        // No-op
    }

    @Override
    public void getQuest(String id, DataRepository.OnSingleResult<Quest> onSingleResult) {
        // No-op
    }

    @Override
    public void addOrganization(String companyId, DataRepository.OnSingleResult<Void> onSingleResult) {
        // No-op
    }

}
