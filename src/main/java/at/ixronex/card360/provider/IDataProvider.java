package at.ixronex.card360.provider;

import at.ixronex.card360.models.Card;

import java.util.List;

/**
 * Card storage operations; a card is identified by its type and id together.
 */
public interface IDataProvider {

	Card getCardById(String cardType, String cardId);

    Card getTempCard(String cardType, String cardId);

	void updateCardById(String cardType, String cardId, Card card);

	boolean isCardInDatabase(String cardType, String cardId);

	boolean isCardTypeInDatabase(String cardType);

	boolean insertCard(Card card);

	/**
	 * if the cache holds no cards, load them from the data factory and cache them
	 */
	void updateTopPagerContent();

	List<Card> getAllCards();
}
