/*
 * Combines card records from the data factory with the front, portrait and logo images that
 * ImageHelper stores per card. It also keeps the in-memory DataCache, the image cache and the
 * shared-preferences card order in step when cards are inserted or deleted. Reads fetch the record
 * first and then attach the images, looked up by a CardId built from type and id. Writes store the
 * record first and then the three images. A lazily created singleton owns a background
 * HandlerThread that runAsync posts work to, while every other method runs on the caller's thread.
 * Collaborators are looked up from the application or their own singletons on each call rather
 * than held in fields.
 */
package at.ixronex.card360.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.cache.ImageCache;
import at.ixronex.card360.factory.DataFactory;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.ImageHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.BaseModel;
import at.ixronex.card360.models.Card;

import java.util.ArrayList;
import java.util.List;

public class DataProvider implements IDataProvider {

	private final static String TAG = DataProvider.class.getSimpleName();

	/**
	 * Created on the first getInstance call and then reused; nothing shown here resets it.
	 */
	private static DataProvider instance = null;
	/**
	 * Started in the constructor; handler posts to its looper, so runnables given to runAsync run
	 * one at a time in the order they were posted.
	 */
	private HandlerThread handlerThread;
	private Handler handler;

	private DataProvider() {
		initProviderThread();
	}

	/**
	 * The thread must be started before getLooper is called, because HandlerThread returns a null
	 * looper for a thread that is not alive.
	 */
	private void initProviderThread() {
		handlerThread = new HandlerThread("DataProviderThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public static DataProvider getInstance() {
		if (instance == null) {
			instance = new DataProvider();
		}
		return instance;
	}

	@Override
	public Card getCardById(String cardType, String cardId) {
		Card card = this.getDataFactory().getCardById(cardType, cardId);
		if (card != null) {
			CardId cardToDelete = CardId.get(cardType, cardId);
			card.setFrontImage(getFrontImageFromSdCard(cardToDelete));
			card.setPortraitImage(getPortraitImageFromSdCard(cardToDelete));
			card.setLogo(getLogoImageFromSdCard(cardToDelete));
		}

		return card;
	}

    @Override
    public Card getTempCard(String cardType, String cardId){
        Card card = this.getDataFactory().getCardById(cardType, cardId);

        if(card == null){
            return null;
        }

        Card tempCard = new Card(cardType, cardId);
        tempCard.setType(card.getType());

        CardId cardToDelete = CardId.get(cardType, cardId);

        if(getFrontImageFromSdCard(cardToDelete) != null){
            tempCard.setFrontImage(getFrontImageFromSdCard(cardToDelete));
        }

        if(getPortraitImageFromSdCard(cardToDelete) != null){
            tempCard.setPortraitImage(getPortraitImageFromSdCard(cardToDelete));
        }

        if(getLogoImageFromSdCard(cardToDelete) != null){
            tempCard.setLogo(getLogoImageFromSdCard(cardToDelete));
        }

        tempCard.setCardStatus(card.getCardStatus());

        return tempCard;
    }

	@Override
	public void updateCardById(String cardType, String cardId, Card card) {
		// The argument type is used only when the card has no type of its own. The factory update
		// and the image keys still use the cardType argument either way.
		if (!TextUtils.isEmpty(cardType) && TextUtils.isEmpty(card.getType())) {
			card.setType(cardType);
		}
		this.getDataFactory().updateCard(cardType, cardId, card);
		saveFrontAndPortraitImage(card, cardType);
	}

	private Bitmap getPortraitImageFromSdCard(CardId cardId) {
		return ImageHelper.getPortraitImage(cardId);
	}

	private Bitmap getLogoImageFromSdCard(CardId cardId) {
		return ImageHelper.getLogoImage(cardId);
	}

	@Override
	public boolean isCardInDatabase(String cardType, String cardId) {
		return this.getDataFactory().getCardById(cardType, cardId) != null;
	}

	@Override
	public boolean isCardTypeInDatabase(String cardType) {
		return this.getDataFactory().getCardType(cardType) != null;
	}

	@Override
	public boolean insertCard(Card card) {
		// Images are written whether or not the factory insert succeeds. The card order and the
		// DataCache are updated only when it returns true.
		boolean saveStatus = getDataFactory().insertCard(card);
		saveFrontAndPortraitImage(card, card.getType());
		if (saveStatus) {
			SharedPreferencesHelper.addCardToOrder(card.getType(), card.getCardId());
			getDataCache().insertCard(card);
		}
		return saveStatus;
	}

	/**
	 * All three images are keyed by the CardId built from the given type and the card's id, and
	 * each bitmap is passed on exactly as the card holds it.
	 */
	private void saveFrontAndPortraitImage(Card card, String cardType) {
		if (card.getCardId() != null) {
			Log.d(TAG, "frontImg is not null.saved.");
		}

		//save images to SD Card
		CardId cardToDelete = CardId.get(cardType, card.getCardId());
		ImageHelper.saveFrontImage(cardToDelete, card.getFrontImage());
		ImageHelper.savePortraitImage(cardToDelete, card.getPortraitImage());
		ImageHelper.saveLogoImage(cardToDelete, card.getLogo());
	}

	@Override
	public List<Card> getAllCards() {
		List<Card> cards = this.getDataFactory().getAllCards();
		List<Card> result = new ArrayList<Card>();
		if (cards != null) {
			for (Card card : cards) {
				CardId cardToDelete = CardId.get(card.getType(), card.getCardId());
				Bitmap frontImage = getFrontImageFromSdCard(cardToDelete);
				Bitmap portraitImage = getPortraitImageFromSdCard(cardToDelete);
				Bitmap logoImage = getLogoImageFromSdCard(cardToDelete);
				if (frontImage != null) {
					card.setFrontImage(frontImage);
				}

				if (portraitImage != null) {
					card.setPortraitImage(portraitImage);
				}

				if (logoImage != null) {
					card.setLogo(logoImage);
				}
				result.add(card);
			}
		}

		return result;
	}

	private Bitmap getFrontImageFromSdCard(CardId cardId) {
		return ImageHelper.getFrontImage(cardId);
	}

	@Override
	public void updateTopPagerContent() {
		loadCardsToDataCache();
	}

	private void loadCardsToDataCache() {
		// Loads only when the cache is null or empty. A non-empty cache is left as is here, so
		// later records reach it only through insertCard.
		if (getDataCache().getCardsMap() == null || getDataCache().getCardsMap().isEmpty()) {
			List<Card> cards = this.getApp().getDataProvider().getDataFactory().getAllCards();
			if (cards != null && !cards.isEmpty()) {
				getApp().getDataCache().insertCards(cards);
			}
		}
	}

	public List<BaseModel> getSettingsListContent(List<String> activeCardIds, List<String> deactivatedCardIds) {
		return getDataCache().getSortedNewsAndCardTypes(activeCardIds, deactivatedCardIds);
	}

	private DataFactory getDataFactory() {
		// The cast assumes the application's factory is a DataFactory; any other implementation
		// would throw ClassCastException here.
		return (DataFactory) Card360Application.getInstance().getDataFactory();
	}

	protected Card360Application getApp() {
		return Card360Application.getInstance();
	}

	public void runAsync(Runnable runnable) {
		if (runnable == null) {
			Log.d(TAG, "runnable is null.");
		}
		// The constructor always sets handler, so this rebuilds the thread only if handler has
		// somehow become null.
		if (handler == null) {
			initProviderThread();
		}
		handler.post(runnable);
	}

	public void deleteCardById(CardId cardToDelete) {
		// removeCardId takes the id before the type, the reverse order of CardId.get. The steps
		// are: order entry, data cache, front and portrait files, the FRONT, PORTRAIT and SCALED
		// cache keys, and the database record last.
		SharedPreferencesHelper.removeCardId(cardToDelete.id(), cardToDelete.type());
		getDataCache().deleteCardById(cardToDelete.id());
		Context context = this.getApp().getApplicationContext();
		ImageHelper.deleteFrontImage(cardToDelete, context);
		ImageHelper.deletePortraitImage(cardToDelete, context);
		getImageCache().deleteImage(ImageHelper.getImageKey(ImageCache.FRONT, cardToDelete));
		getImageCache().deleteImage(ImageHelper.getImageKey(ImageCache.PORTRAIT, cardToDelete));
		getImageCache().deleteImage(ImageHelper.getImageKey(ImageCache.SCALED, cardToDelete));

		DataFactory.getInstance().deleteCardById(cardToDelete.type(), cardToDelete.id());
	}

	private ImageCache getImageCache() {
		return this.getApp().getImageCache();
	}

	private DataCache getDataCache() {
		return DataCache.getInstance();
	}

}
