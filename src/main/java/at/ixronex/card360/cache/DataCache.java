/*
 * Keeps a process-wide, in-memory cache of card front images keyed by card id, along with the
 * latest news list, the top-news list and the last app details response, and builds ordered
 * display lists from them. A lazily created singleton holds this state until clearInstance drops
 * it or clear empties the collections. Inserting a card stores its front image and then sends that
 * card id to the application's content-change publisher. The sorting methods walk parallel lists
 * of card types and ids and keep only the ids present in the image map. They fetch card data
 * through the data provider and place top news either at the first id missing from the map or at
 * the front.
 */
package at.ixronex.card360.cache;

import android.graphics.Bitmap;
import android.util.Log;

import at.ixronex.card360.api.models.AppDetailsResponse;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.constants.Constants;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.helper.SortedCards;
import at.ixronex.card360.models.BaseModel;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {

    private static final String TAG = DataCache.class.getSimpleName();

    /**
     * The cached instance
     */
    private static DataCache instance = null;

    /**
     * Maps card id to front image. A key stored with a null image still counts as cached, because
     * the lookups below test containsKey rather than the value.
     */
    private final Map<String, Bitmap> cardsMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final List<NewsData> sNews = new ArrayList<>();
    private final List<NewsData> sTopNews = new ArrayList<>();
    private AppDetailsResponse sAppdeAppDetailsResponse = null;


    protected DataCache() {
        Log.i(TAG, "DataCache");
    }

    /**
     * Creates the instance on the first call and returns that same object until clearInstance
     * resets the field.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * Use only to delete cache entirely!
     **/
    public static void clearInstance() {
        // Drops only the static reference. Callers that still hold the old instance keep its data,
        // and the next getInstance builds an empty cache.
        instance = null;
    }

    /**
     * Returns the cards front images
     *
     * @return a map with all the GUIDs of the cards and their front images
     */
    public Map getCardsMap() {
        // Returns the live synchronized map rather than a copy, so changes made through it act on
        // the cache directly.
        synchronized (cardsMap) {
            return cardsMap;
        }
    }

    public void insertCard(Card card) {
        synchronized (cardsMap) {
            // Replaces any earlier image for the same id, and listeners are notified even when the
            // image is unchanged.
            cardsMap.put(card.getCardId(), card.getFrontImage());
            notifyListeners(card);
        }
    }

    public void insertCards(List<Card> cards) {
        synchronized (cardsMap) {
            for (Card card : cards) {
                // Unlike insertCard, ids already in the map are skipped, so their image is not
                // replaced and no notification is sent for them.
                if (!cardsMap.containsKey(card.getCardId())) {
                    cardsMap.put(card.getCardId(), card.getFrontImage());
                    notifyListeners(card);
                }
            }
        }
    }

    protected void notifyListeners(Card card) {
        // Listeners receive only the card id, so they must look up the card data themselves.
        getApp().getContentChangePublisher().notifyListenersCardUpdate(card.getCardId());
    }

    private Card360Application getApp() {
        return Card360Application.getInstance();
    }


    public Bitmap getFrontImageByCardId(String guid) {
        if (cardsMap.get(guid) == null) {
            Log.d(TAG, "the bmp is null.");
        }
        // Yields null both for an unknown id and for an id stored with a null image.
        return cardsMap.get(guid);
    }

    /**
     * Loads the card through the data provider and, if it has no front image, fills one in from
     * the image map. A null id returns null before any lookup.
     */
    public Card getTempCard(String type, String id) {

        if (id == null) {
            return null;
        }

        Card tempCard = getTempCardFromDb(type, id);
        Log.i(TAG, "[getTempCard] tempCard:\n" + tempCard);
        if (tempCard != null) {
            if (
                    tempCard.getFrontImage() == null
                            && cardsMap != null
                            && cardsMap.containsKey(id)) {
                tempCard.setFrontImage(cardsMap.get(id));
            }
        }

        return tempCard;
    }


    public List<NewsData> getAllNews() {
        // Returns the live list, so a later storeNews call changes what earlier callers see.
        return sNews;
    }

    public List<NewsData> getAllTopsNews() {
        return sTopNews;
    }


    /**
     * Replaces the chosen list wholesale, and a null argument leaves that list empty.
     */
    public void storeNews(boolean isTop, List<NewsData> newsData) {

        if (isTop) {
            synchronized (sTopNews) {
                sTopNews.clear();
            }
            if (newsData != null) {
                synchronized (sTopNews) {
                    sTopNews.addAll(newsData);
                }
            }
        } else {
            synchronized (sNews) {
                sNews.clear();
            }
            if (newsData != null) {
                synchronized (sNews) {
                    sNews.addAll(newsData);
                }
            }
        }
    }
    /**
     * This method returns all the cached cards and the first top news in the given order
     *
     * @return a list with the cards (or news) sorted as given
     */
    public List<BaseModel> getSortedNewsAndCardTypes(List<String> cardTypes, List<String> cardIds) {

        // Only the first top-news item is used. For example, ids [a, b, c] with only a and c in
        // the map and top news [n1, n2] give [cardA, n1, cardC]. If every id is cached, n1 is put
        // at index 0 instead.
        List<BaseModel> result = new ArrayList<>();
        boolean newsAdded = false;

        if (cardIds != null && !cardIds.isEmpty() && cardsMap != null && !cardsMap.isEmpty()) {

            for (int i = 0; i < cardIds.size(); i++) {
                if (cardsMap.containsKey(cardIds.get(i))) {
                    String id = cardIds.get(i);

                    Card tempCard = getTempCardFromDb(cardTypes.get(i), id);
                    if (tempCard != null && tempCard.getType() != null && tempCard.getCardId() != null) {
                        result.add(tempCard);
                    } else {
                        // When the database returns no card, or one without a type or id, a bare
                        // card built from the given type and id keeps its slot in the order.
                        result.add(new Card(cardTypes.get(i), cardIds.get(i)));
                    }
                } else {
                    if (!newsAdded && sTopNews != null && !sTopNews.isEmpty()) {
                        result.add(sTopNews.get(0));
                        newsAdded = true;
                    }
                }
            }
        }

        // This also covers null or empty ids and an empty image map, where the result is then just
        // the first top-news item, or empty if there is none.
        if (!newsAdded && sTopNews != null && !sTopNews.isEmpty()) {
            result.add(0, sTopNews.get(0));
        }


        return result;
    }

    protected Card getTempCardFromDb(String type, String id) {
        return getDataProvider().getTempCard(type, id);
    }

    /**
     * @return a list with the cached cards and the top news sorted as desired
     */
    public List<BaseModel> getSortedNewsAndCardFrontImages(List<String> cardTypes, List<String> cardIds) {

        // Uses the same placement as getSortedNewsAndCardTypes, but inserts every top-news item at
        // the gap. Ids the provider cannot find are dropped rather than replaced by a bare card.
        // For example, ids [a, b] with only a cached and news [n1, n2] give [cardA, n1, n2].
        List<BaseModel> result = new ArrayList<>();
        boolean newsAdded = false;

        if (cardIds != null && !cardIds.isEmpty() && cardsMap != null && !cardsMap.isEmpty()) {

            for (int i = 0; i < cardIds.size(); i++) {
                if (cardsMap.containsKey(cardIds.get(i))) {
                    Card card = getDataProvider().getCardById(cardTypes.get(i), cardIds.get(i));
                    if (card != null) {
                        result.add(card);
                    }
                } else {
                    if (!newsAdded && sTopNews != null && !sTopNews.isEmpty()) {
                        result.addAll(sTopNews);
                        newsAdded = true;
                    }
                }
            }
        }

        if (!newsAdded && sTopNews != null && !sTopNews.isEmpty()) {
            result.addAll(0, sTopNews);
        }


        return result;
    }

    /**
     * This method returns the sorted card ids stored in the preferences, without news entries
     *
     * @return list of the sorted card ids
     */
    public List<CardId> getSortedCards() {
        // Reads the parallel id and type lists from preferences. Entries whose type is null, or
        // whose id contains the news order key, are skipped.
        List<String> cardIds = SharedPreferencesHelper.getSortedCardIds();
        if (cardIds != null && !cardIds.isEmpty()) {
            List<String> cardTypes = SharedPreferencesHelper.getSortedCardTypes();
            List<CardId> result = new ArrayList<>();
            for (int i = 0; i < cardIds.size(); i++) {
                if(cardTypes.get(i) != null && !cardIds.get(i).contains(Constants.ORDER_KEY_NEWS)) {
                    result.add(CardId.get(cardTypes.get(i), cardIds.get(i)));
                }
            }
            return result;
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * With a non-empty image map, this keeps the cached ids and their types in input order,
     * dropping pairs where either is null. With an empty map, it loads each card from the database
     * instead.
     */
    public SortedCards getSortedCards(List<String> cardTypes, List<String> cardIds) {

        Log.v(TAG, "[getSortedCards] " + cardIds);

        List<String> resultCardIds = new ArrayList<>();
        List<String> resultCardTypes = new ArrayList<>();
        if (cardIds != null && !cardIds.isEmpty() ) {
            if (cardsMap != null && !cardsMap.isEmpty()) {
                for (int i = 0; i < cardIds.size(); i++) {
                    if (cardsMap.containsKey(cardIds.get(i))) {
                        String resultId = cardIds.get(i);
                        String resultType = cardTypes.get(i);
                        if(resultId != null && resultType != null) {
                            resultCardIds.add(resultId);
                            resultCardTypes.add(resultType);
                        }
                    }
                }
            } else {
                // no front image is cached, load the cards from the db
                Log.d(TAG, "gets the sorted cards from db");
                for (int i = 0; i < cardIds.size(); i++) {
                    Card card = getDataProvider().getTempCard(cardTypes.get(i), cardIds.get(i));
                    if (card != null) {
                        Log.i(TAG, "[getSortedCards] get card from DB:\n"+card.toString());
                        // Caching the loaded image here means the next call finds a non-empty map
                        // and takes the first branch.
                        cardsMap.put(card.getCardId(), card.getFrontImage());

                        resultCardIds.add(card.getCardId());
                        resultCardTypes.add(card.getType());
                    }
                }
            }
        }

        Log.v(TAG, "[getSortedCards] " + resultCardIds);

        SortedCards result = new SortedCards();
        result.cardIds.addAll(resultCardIds);
        result.cardTypes.addAll(resultCardTypes);

        return result;
    }

    private DataProvider getDataProvider() {
        return DataProvider.getInstance();
    }

    /**
     * @param orderedGUIDs the card ids in the desired order
     * @return a list with the front pictures of the cards sorted as desired
     */
    public List<Bitmap> getSortedFrontImages(List<String> orderedGUIDs) {

        // Skips ids that are null or not cached, so the result can be shorter than the input and
        // its indexes need not line up with it. A cached null image is added as null.
        List<Bitmap> result = new ArrayList<>();
        if (orderedGUIDs != null && !orderedGUIDs.isEmpty() && cardsMap != null && !cardsMap.isEmpty()) {

            for (int i = 0; i < orderedGUIDs.size(); i++) {
                if (orderedGUIDs.get(i) != null && cardsMap.containsKey(orderedGUIDs.get(i))) {
                    result.add(cardsMap.get(orderedGUIDs.get(i)));
                }
            }
        }
        return result;
    }

    /**
     * @param orderedGUIDs the card ids in the desired order
     * @return a list with the types of the cards sorted as desired
     */
    private List<String> getSortedTypes(List<String> types, List<String> orderedGUIDs) {

        // types must align index for index with orderedGUIDs. For each cached id, the returned
        // type comes from the card the provider loads, and ids it cannot find are skipped.
        List<String> result = new ArrayList<>();
        if (orderedGUIDs != null && !orderedGUIDs.isEmpty() && cardsMap != null && !cardsMap.isEmpty()) {

            for (int i = 0; i < orderedGUIDs.size(); i++) {
                if (cardsMap.containsKey(orderedGUIDs.get(i))) {
                    Card card = DataProvider.getInstance().getCardById(types.get(i), orderedGUIDs.get(i));
                    if (card != null) {
                        result.add(card.getType());
                    }
                }
            }
        }
        return result;
    }

    public AppDetailsResponse getCachedAppDetails() {
        // Null until setAppDetailResponse stores a response, and null again on a fresh instance
        // after clearInstance.
        return sAppdeAppDetailsResponse;
    }

    public void setAppDetailResponse(AppDetailsResponse appDetailsResponse) {
        sAppdeAppDetailsResponse = appDetailsResponse;
    }

    public void deleteCardById(String cardGuid) {
        // Removes only the image entry. News lists and the card's database data are untouched.
        cardsMap.remove(cardGuid);
    }

    public long getLastUpdate() {
        return 0;
    }

    public boolean isCardWithTypeInCache(String cardType) {

        if (cardsMap != null) {

            // Only ids from the saved sort order that are also in the image map are checked, and
            // each one costs a card load to read its type.
            List<String> types = SharedPreferencesHelper.getSortedCardTypes();
            List<String> ids = SharedPreferencesHelper.getSortedCardIds();

            for (String type : getSortedTypes(types, ids)) {
                if (type != null && type.equals(cardType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clear() {
        // Empties the image map and both news lists, but keeps the cached app details and the
        // singleton instance itself.
        cardsMap.clear();
        sNews.clear();
        sTopNews.clear();
    }
}
