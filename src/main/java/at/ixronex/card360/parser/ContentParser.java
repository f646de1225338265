/*
 * Turns server JSON and encrypted card payloads into app models. Streamed responses are read into
 * a Gson JsonElement, logged, then mapped to NewsListResponse or CardResponse, and news DTOs are
 * copied field by field into NewsData. Card payloads are Base64-decoded and decrypted by
 * decryptResultAndConvertToCardDTO into a CardDTO. The two card builders then fill a Card, supply
 * fallbacks for a missing id, type or date, and store the card's update time in SharedPreferences.
 * Failures mostly end in a logged error and a null result rather than an exception.
 */
package at.ixronex.card360.parser;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import at.ixronex.card360.api.models.CardResponse;
import at.ixronex.card360.api.models.NewsListResponse;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.domain.VVVCard;
import at.ixronex.card360.dto.CardDTO;
import at.ixronex.card360.dto.NewsDataDTO;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.CryptoHelper;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.helper.ImageHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.models.EncryptedCardData;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.models.User;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.SHA1Util;
import at.ixronex.card360.util.ServerConnection;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ContentParser {

    private static final String TAG = ContentParser.class.getSimpleName();
    /**
     * One Gson instance is reused by every parse in this class.
     */
    private static final Gson sGson = new Gson();
    private static ContentParser instance = null;

    protected ContentParser() {
    }

    /**
     * Created lazily on the first call, and later calls return the same instance. The protected
     * constructor leaves room for subclasses.
     */
    public static ContentParser getInstance() {
        if (instance == null) {
            instance = new ContentParser();
        }
        return instance;
    }

    public NewsListResponse getNewsListFromInputStream(InputStream is) {
        NewsListResponse newsListResponse = null;
        try {

            //TODO find out if its utf8
            InputStreamReader isr = new InputStreamReader(is);
            Log.w(TAG, "parsing the isr.");
            // Parsing to a JsonElement first lets the raw tree be logged before it is mapped onto
            // NewsListResponse.
            JsonElement result = sGson.fromJson(isr, JsonElement.class);
            Log.w(TAG, "parsing the result" + result);

            newsListResponse = sGson.fromJson(result, NewsListResponse.class);


        } catch (JsonSyntaxException e) {

            // Malformed JSON leaves the result null; the error is only logged, with a fallback
            // text when the exception carries no message.
            String errorMsg = e.getMessage();
            if (errorMsg == null || errorMsg.equals("")) {
                errorMsg = "get card from inputstream error.IO.";
            }

            Log.e(TAG, errorMsg, e);
        }

        return newsListResponse;

    }

    public List<NewsDataDTO> parseNewsList(List<JsonObject> result) {

        // Null or empty input gives null, not an empty list, so callers must check for null.
        if (result == null || result.isEmpty()) {
            return null;
        }

        List<NewsDataDTO> listToReturn = new Vector<>();
        Log.w(TAG, "parsing the list.size: " + result.size());
        for (int i = 0; i < result.size(); i++) {
            JsonObject o = result.get(i);
            // Each object is mapped on its own by Gson, and the input order is kept.
            NewsDataDTO newsDataDTO = sGson.fromJson(o, NewsDataDTO.class);
            Log.w(TAG, "added some base: " + newsDataDTO);

            listToReturn.add(newsDataDTO);

        }

        Log.w(TAG, "parsing the final list.size: " + listToReturn.size());
        return listToReturn;
    }


    public CardResponse getCardFromInputStream(InputStream is) {
        CardResponse cardResponse = null;
        // A null stream returns null at once, before the finally block could touch it.
        if (is == null) {
            return null;
        }
        try {
            //TODO find out if its utf8
            InputStreamReader isr = new InputStreamReader(is);
            JsonElement result = sGson.fromJson(isr, JsonElement.class);
            Log.v(TAG, "JSonElement is generated: " + result);
            cardResponse = sGson.fromJson(result, CardResponse.class);
            Log.v(TAG, "card response is generated: " + cardResponse);
            // The finally block closes the stream again on every path, so success, IO errors, bad
            // JSON and other exceptions all end with a close attempt.
            is.close();
            Log.v(TAG, "card response is resturned: " + cardResponse);

        } catch (IOException e) {
            String errorMsg = e.getMessage();
            if (errorMsg == null || errorMsg.equals("")) {
                errorMsg = "get card from inputstream error.IO.";
            }

            Log.e(TAG, errorMsg, e);
            // Only IO failures show a toast to the user. The other catch branches just log, and
            // every failure returns null.
            getApp().getNotifier().showToastLong("IO Error.");


        } catch (JsonSyntaxException jse) {

            String errorMsg = jse.getMessage();
            if (errorMsg == null || errorMsg.equals("")) {
                errorMsg = "get card from inputstream error.JSONSyntaxError.";
            }

            Log.e(TAG, errorMsg, jse);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            if (errorMsg == null || errorMsg.equals("")) {
                errorMsg = "get card from inputstream error.general exception.";
            }
            Log.e(TAG, errorMsg, e);
        } finally {
            try {
                is.close();
            } catch (IOException closeException) {
                Log.e(TAG, "could not close card inputstream.", closeException);
            }
        }
        return cardResponse;
    }

    public List<NewsData> getNewsListFromNewsListDTO(List<NewsDataDTO> listOld) {

        List<NewsData> newsDataList = new ArrayList<>();
        // Each DTO becomes one NewsData with the same fields, and the DTO's type is stored as the
        // news type. An empty input list gives an empty result.
        for (NewsDataDTO dataDTO : listOld) {
            NewsData newsData = new NewsData(dataDTO.getCategory(), dataDTO.getTitle(), dataDTO.getText(), dataDTO.getUrl());
            newsData.setId(dataDTO.getId());
            newsData.setDetailtype(dataDTO.getDetailtype());
            newsData.setActive(dataDTO.getActive());
            newsData.setImage(dataDTO.getImage());
            newsData.setDate(dataDTO.getDate());
            newsData.setItemid(dataDTO.getItemid());
            newsData.setLastUpdate(dataDTO.getLastUpdate());
            newsData.setTop(dataDTO.getTop());
            newsData.setItemproviderid(dataDTO.getItemproviderid());
            newsData.setNewsType(dataDTO.getType());

            newsDataList.add(newsData);
        }

        return newsDataList;
    }


    public Card getCardFromCardResponse(CardId cardId, EncryptedCardData encryptedCardData, String encryptionKey) {

        // The IV is the first 16 characters of the current server token, so the token must be at
        // least 16 characters long or substring throws.
        String iv = ServerConnection.getToken().substring(0, 16);
        CardDTO cardDTO = decryptResultAndConvertToCardDTO(encryptedCardData.getEncryptedData(), encryptionKey, iv);

        Card card = null;

        // A null DTO, which comes from failed decryption, makes the method return null.
        if (cardDTO != null) {
            // Values from the decrypted DTO take precedence; cardId supplies the id and type only
            // when the DTO lacks them.
            String id = cardDTO.getCardId() == null ? cardId.id() : cardDTO.getCardId();
            String type = cardDTO.getType() == null ? cardId.type() : CardType.toInternal(cardDTO.getType());
            // An empty type, whether it comes from cardId or from CardType.toInternal, falls back
            // to the Card360 type.
            if (type.isEmpty()) {
                type = CardType.Card360.getType();
            }

            card = new Card(type, id);
            card.setName(cardDTO.getFirstname());
            card.setSurname(cardDTO.getLastname());
            if (cardDTO.getBirthday() == null) {
                // A missing birthday becomes new Date(0), the epoch, instead of null; validUntil
                // below follows the same rule.
                card.setBirthday(new Date(0));
            } else {
                card.setBirthday(DateHelper.getDateObjectFromString(cardDTO.getBirthday(), "dd.MM.yyyy"));
            }

            card.setFrontImage(ImageHelper.decodeBase64image(cardDTO.getCardImage(), cardDTO.getMd5()));
            User user = AppUser.getInstance().getLoggedUser();
            // The portrait is decoded only when a user is logged in and that user is not verifying
            // a provisional card; otherwise it stays unset.
            if (user != null && !user.isAhaVerifyingProvisionalCard())
                card.setPortraitImage(ImageHelper.decodeBase64image(cardDTO.getPortraitImage(), cardDTO.getPortraitMD5()));

            if (cardDTO.getValidUntil() == null) {
                card.setValidUntil(new Date(0));
            } else {
                card.setValidUntil(DateHelper.getDateObjectFromString(cardDTO.getValidUntil(), "dd.MM.yyyy"));
            }
            card.setCardStatus(cardDTO.getCardStatus());

            if (!TextUtils.isEmpty(cardDTO.getLogo())) {
                card.setLogo(ImageHelper.decodeBase64image(cardDTO.getLogo()));
            }

            card.setIsPhoneMissing(cardDTO.isPhoneMissing());
            card.setIsMailMissing(cardDTO.isMailMissing());
            card.setUpdateTime(cardDTO.getUpdateTime());
            // The update time is stored as the global last update, whereas the VVV path stores it
            // per card id.
            SharedPreferencesHelper.setLastUpdate(card.getUpdateTime());
            Log.d(TAG, "update time:" + cardDTO.getUpdateTime());
            Log.d(TAG, "update time of card:" + card.getUpdateTime());
        }

        return card;
    }

    public Card getVVVCardFromCardResponse(String pin, String cardId, VVVCard encryptedCardData, String encryptionKey) {

        // Here the IV is the SHA-1 hash of the card id followed by the PIN, so the PIN takes part
        // in decryption.
        String hashIv = SHA1Util.hash(cardId + pin);

        CardDTO cardDTO = decryptResultAndConvertToCardDTO(encryptedCardData.encryptedCard(), encryptionKey, hashIv);

        Card card = null;
        if (cardDTO != null) {
            String id = cardDTO.getCardId() == null ? cardId : cardDTO.getCardId();
            // Without a type in the DTO, the encrypted card's detail type is used as a string, and
            // no Card360 fallback applies on this path.
            String type = cardDTO.getType() == null ?
                    String.valueOf(encryptedCardData.detailType()) : CardType.toInternal(cardDTO.getType());

            card = new Card(type, id);
            card.setName(cardDTO.getFirstname());
            card.setSurname(cardDTO.getLastname());
            if (cardDTO.getBirthday() == null) {
                card.setBirthday(new Date(0));
            } else {
                card.setBirthday(DateHelper.getDateObjectFromString(cardDTO.getBirthday(), "dd.MM.yyyy"));
            }

            card.setFrontImage(ImageHelper.decodeBase64image(cardDTO.getCardImage(), cardDTO.getMd5()));
            card.setTicketType(cardDTO.getCardType());

            // Unlike the regular card path, the portrait is decoded whenever the DTO carries one,
            // regardless of the logged user.
            if (!TextUtils.isEmpty(cardDTO.getPortraitImage())) {
                card.setPortraitImage(ImageHelper.decodeBase64image(cardDTO.getPortraitImage(), cardDTO.getPortraitMD5()));
            }

            if (!TextUtils.isEmpty(cardDTO.getLogo())) {
                card.setLogo(ImageHelper.decodeBase64image(cardDTO.getLogo()));
            }

            if (cardDTO.getValidUntil() == null) {
                card.setValidUntil(new Date(0));
            } else {
                card.setValidUntil(DateHelper.getDateObjectFromString(cardDTO.getValidUntil(), "dd.MM.yyyy"));
            }
            card.setCardStatus(cardDTO.getCardStatus());

            card.setIsPhoneMissing(cardDTO.isPhoneMissing());
            card.setIsMailMissing(cardDTO.isMailMissing());
            card.setUpdateTime(cardDTO.getUpdateTime());
            // Stores the update time keyed by this card id.
            SharedPreferencesHelper.setLastUpdate(card.getUpdateTime(), cardId);
            Log.d(TAG, "update time:" + cardDTO.getUpdateTime());
            Log.d(TAG, "update time of card:" + card.getUpdateTime());
        }
        return card;
    }

    public CardDTO decryptResultAndConvertToCardDTO(String encryptedData, String key, String iv) {
        CardDTO cardDTO = null;
        // Base64 decoding comes first. The decrypted bytes are then turned into a String with the
        // platform default charset and mapped to CardDTO.
        byte[] encryptedDataDecoded = Base64.decode(encryptedData, Base64.DEFAULT);
        byte[] plainText = CryptoHelper.decrypt(key, iv, encryptedDataDecoded);

        // A null plaintext from CryptoHelper gives a null DTO, which both card builders treat as
        // no card.
        if (plainText != null) {
            cardDTO = sGson.fromJson(new String(plainText), CardDTO.class);
        } else {
            Log.e(TAG, "Could not compute plaintext.");
        }
        return cardDTO;
    }


    /**
     * Overridable access to the application singleton, used in this class only for the toast in
     * getCardFromInputStream.
     */
    protected Card360Application getApp() {
        return Card360Application.getInstance();

    }
}
