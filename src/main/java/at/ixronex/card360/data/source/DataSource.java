package at.ixronex.card360.data.source;

import at.ixronex.card360.data.DataRepository;
import at.ixronex.card360.domain.VVVCard;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Reward;

import com.melvitra.support.webservices.models.ApiModel;

import okhttp3.MultipartBody;

/**
 * Common contract for the local and the remote data source. Every operation is asynchronous in
 * shape: the outcome arrives through the callback, never as a return value, so callers must not
 * expect a result when the call returns. An implementation may leave an operation empty, in which
 * case the callback is never invoked and a caller waiting on it will wait forever. Errors carry a
 * code. The remote side passes server or HTTP codes through and uses -2 when no response arrived.
 * The local side also uses -2 when no complete card is stored. Callers therefore cannot tell these
 * two cases apart by code alone.
 */
public interface DataSource {

    /**
     * isVVVCardActive(String cardNumber, String deviceId, long lastUpdated, OnSingleResult<ApiModel> onSingleResult)
     * @param cardNumber card number
     * @param deviceId unique device id
     * @param lastUpdated last updated date of card
     * @param onSingleResult callback
     * reaches new state of given card
     */
    void isVVVCardActive(
            String cardNumber, String deviceId, long lastUpdated, DataRepository.OnSingleResult<ApiModel> onSingleResult);

    /**
     * uploadPicture(String cardNumber, String deviceId, Part picture, OnSingleResult<ApiModel> onSingleResult)
     * @param cardNumber card number
     * @param deviceId unique device id
     * @param picture picture uploaded to server
     * @param onSingleResult callback
     * uploads personal picture of the card owner on to the server
     */
    void uploadPicture(
            String cardNumber, String deviceId, MultipartBody.Part picture, DataRepository.OnSingleResult<ApiModel> onSingleResult);

    /**
     * vvvCard(String cardNumber, String birthday, String deviceId, boolean force, OnSingleResult<VVVCard> onSingleResult)
     * @param cardNumber card number
     * @param birthday birthday
     * @param deviceId unique device id
     * @param force force flag sent to the server
     * @param onSingleResult callback
     * logs in with given card to the server
     */
    void vvvCard(
            String cardNumber, String birthday, String deviceId, boolean force, DataRepository.OnSingleResult<VVVCard> onSingleResult);

    /**
     * orderCard(String cardNumber, String birthday, String email, String phone, OnSingleResult<ApiModel> onSingleResult)
     * @param cardNumber card number
     * @param birthday birthday
     * @param email email
     * @param phone phone number
     * @param onSingleResult callback
     * order a new card
     */
    void orderCard(
            String cardNumber, String birthday, String email, String phone, DataRepository.OnSingleResult<ApiModel> onSingleResult);

    /**
     * getNews(Integer pagingIndex, Integer pagingResults, OnListResult<NewsData> onListResult)
     * @param pagingIndex pagination index
     * @param pagingResults page length
     * @param onListResult callback
     * load a page from the news list
     */
    void getNews(Integer pagingIndex, Integer pagingResults, DataRepository.OnListResult<NewsData> onListResult);

    /**
     * logout(String cardNumber, String deviceId, OnSingleResult<Void> onSingleResult)
     * @param cardNumber card number
     * @param deviceId unique device id
     * @param onSingleResult callback
     * logout with given card from server
     */
    void logout(String cardNumber, String deviceId, DataRepository.OnSingleResult<Void> onSingleResult);

    /**
     * getReward(String id, OnSingleResult<Reward> onSingleResult)
     * @param id reward id
     * @param onSingleResult callback
     * reaches the given reward from the server
     */
    void getReward(String id, DataRepository.OnSingleResult<Reward> onSingleResult);

    /**
     * getQuest(String id, OnSingleResult<Quest> onSingleResult)
     * @param id quest id
     * @param onSingleResult callback
     * reaches the given quest from the server
     */
    void getQuest(String id, DataRepository.OnSingleResult<Quest> onSingleResult);

    /**
     * addOrganization(String companyId, OnSingleResult<Void> onSingleResult)
     * @param companyId company id
     * @param onSingleResult callback
     */
    void addOrganization(String companyId, DataRepository.OnSingleResult<Void> onSingleResult);
}
