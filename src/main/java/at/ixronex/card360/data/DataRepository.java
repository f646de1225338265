/*
 * Defines the asynchronous contract of the data layer: each query takes a callback that receives a
 * SingleResult or ListResult holding the payload plus success, cache and error information.
 * ResultBuilder assembles those objects: callers set values with with(), withError() and
 * fromCache(), then call singleResult() or listResult().
 */
package at.ixronex.card360.data;

import at.ixronex.card360.domain.VVVCard;
import at.ixronex.card360.domain.VVVUpdate;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Reward;

import com.google.gson.Gson;
import com.melvitra.support.webservices.models.ApiModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.MultipartBody;

public interface DataRepository {

    /**
     * success() is true only for 200; the negative codes mark failures found before or without a
     * usable response.
     */
    @interface QueryErrorCode{
        int ERROR_NO_ERROR = 200;
        int ERROR_NO_CONNECTION = -1;
        int ERROR_NO_RESPONSE = -2;
        int ERROR_WRONG_TYPE = -3;
    }

    interface Specification {
        boolean forceReload();
    }

    /**
     * T is unused here; it fixes the payload type returned by result() in the two subinterfaces.
     */
    interface RepositoryResult<T> {
        boolean success();
        boolean fromCache();
        int errorCode();
        String errorMessage();
    }

    interface SingleResult<T> extends RepositoryResult<T> {
        T result();
    }

    interface ListResult<T> extends RepositoryResult<T> {
        List<T> result();
    }

    interface OnSingleResult<T> {
        void onResult(SingleResult<T> result);
    }

    interface OnListResult<T> {
        void onResult(ListResult<T> result);
    }

    void addOrganization(String customerId, OnSingleResult<Void> callback);

    void controlActiveStatusOfCards(String organizationId, OnSingleResult<VVVUpdate> callback);

    void deleteVVVCard(String cardNumber, OnSingleResult<Boolean> callback);

    void doesVVVCardExist(OnSingleResult<Boolean> callback);

    void getLastActiveStatus(String cardNumber, OnSingleResult<ApiModel> callback);

    void getNews(Integer page, Integer pageSize, DataRepository.OnListResult<NewsData> callback);

    void getQuest(String questId, OnSingleResult<Quest> callback);

    void getReward(String rewardId, OnSingleResult<Reward> callback);

    void getVVVCard(String cardNumber, String customerId, String organizationId, boolean fullData,
                    boolean forceReload, boolean localOnly, OnSingleResult<VVVCard> callback);

    Gson gson();

    void isVVVCardActive(String cardNumber, String customerId, long lastUpdate, OnSingleResult<ApiModel> callback);

    void logout(String token, String organisationId, OnSingleResult<Void> callback);

    void orderCard(String cardNumber, String customerId, String address, String organizationId, OnSingleResult<ApiModel> callback);

    void saveCardNumber(String cardNumber);

    void saveCardStatus(String cardNumber, int status);

    void uploadPicture(String customerId, String cardNumber, MultipartBody.Part payload, OnSingleResult<ApiModel> callback);

    /**
     * The defaults describe a successful, non-cached, empty result: code 200, an empty list and a
     * null item.
     */
    class ResultBuilder<T> {
        private boolean fromCache = false;
        private int errorCode = QueryErrorCode.ERROR_NO_ERROR;
        private String errorMessage = "No error message.";
        private List<T> list = new ArrayList<>();
        private T item;

        public ListResult<T> listResult() {
            // The anonymous result reads the builder's fields each time a method is called. A
            // later with() or withError() on the same builder therefore changes results already
            // handed out.
            return new ListResult<T>() {
                @Override
                public List<T> result() {
                    return list;
                }

                @Override
                public boolean success() {
                    return errorCode == QueryErrorCode.ERROR_NO_ERROR;
                }

                @Override
                public boolean fromCache() {
                    return fromCache;
                }

                @Override
                public int errorCode() {
                    return errorCode;
                }

                @Override
                public String errorMessage() {
                    return errorMessage;
                }

                @Override
                public String toString() {
                    return "ListResult " + fromCache;
                }
            };
        }

        public SingleResult<T> singleResult() {
            return new SingleResult<T>() {
                @Override
                public T result() {
                    return item;
                }

                @Override
                public boolean success() {
                    return errorCode == QueryErrorCode.ERROR_NO_ERROR;
                }

                @Override
                public boolean fromCache() {
                    return fromCache;
                }

                @Override
                public int errorCode() {
                    return errorCode;
                }

                @Override
                public String errorMessage() {
                    return errorMessage;
                }

                @Override
                public String toString() {
                    return "SingleResult " + fromCache;
                }
            };
        }

        /**
         * The list is kept by reference. A List argument picks this overload over with(Collection)
         * because it is more specific, so it is not copied.
         */
        public ResultBuilder<T> with(List<T> list) {
            this.list = list;
            return this;
        }

        public ResultBuilder<T> with(T item) {
            this.item = item;
            return this;
        }

        /**
         * The message replaces the default text as given, so passing "" leaves an empty message.
         */
        public ResultBuilder<T> withError(int code, String message) {
            this.errorCode = code;
            this.errorMessage = message;
            return this;
        }

        /**
         * Unlike with(List), this copies the elements into a new ArrayList.
         */
        public ResultBuilder<T> with(Collection<T> collection) {
            this.list = new ArrayList<>(collection);
            return this;
        }

        public ResultBuilder<T> fromCache() {
            this.fromCache = true;
            return this;
        }
    }
}
