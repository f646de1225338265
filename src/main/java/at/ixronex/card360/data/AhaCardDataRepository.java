/*
 * Answers card, status, news, reward and quest queries by choosing per request between a remote
 * web service, a local store and a connectivity monitor, replying through callbacks. Card reads
 * prefer the local copy and cache successful remote results. Status checks and uploads fail at
 * once with ERROR_NO_CONNECTION when offline, and most other calls go straight to the remote
 * source. The Gson built here is returned by gson() and registers ApiModelDeserializer for
 * ApiModel.
 */
package at.ixronex.card360.data;

import android.content.Context;

import at.ixronex.card360.data.source.DataSink;
import at.ixronex.card360.data.source.DataSource;
import at.ixronex.card360.data.source.local.LocalDataSource;
import at.ixronex.card360.data.source.remote.RemoteWebserviceDataSource;
import at.ixronex.card360.data.source.remote.VVVUpdateModel;
import at.ixronex.card360.domain.VVVCard;
import at.ixronex.card360.domain.VVVUpdate;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.NewsData;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Reward;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;
import com.melvitra.support.webservices.models.ApiModel;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class AhaCardDataRepository implements DataRepository {

    private static final String TAG = "AhaCardDataRepository";

    private final DataSource remoteData;
    private final DataSink localData;
    private final Connectivity connectivityOverwatch;
    private final Gson gson;

    /**
     * Package-private, so code outside this package obtains instances through
     * DataRepositoryFactory.
     */
    AhaCardDataRepository(Context context, RemoteWebserviceDataSource.Configuration configuration) {
        connectivityOverwatch = ConnectivityOverwatch.getOverwatch(context);
        remoteData = new RemoteWebserviceDataSource(context, configuration);
        localData = new LocalDataSource(context);
        gson = configureGson();
    }

    @Override
    public void getVVVCard(String cardNumber,
                           String customerId,
                           String organizationId,
                           boolean fullData,
                           boolean forceReload,
                           boolean localOnly,
                           OnSingleResult<VVVCard> result) {
        // The branches are checked in order. Offline with no cached card gives
        // ERROR_NO_CONNECTION. A cached card is served locally unless forceReload is set, but
        // localOnly overrides forceReload. localOnly with no cache gives ERROR_NO_RESPONSE.
        // Otherwise the remote call runs, even when offline with a cached card and forceReload
        // true.
        if (connectivityOverwatch.isOffline() && !localData.hasCard(cardNumber)) {
            result.onResult(new ResultBuilder<VVVCard>().withError(QueryErrorCode.ERROR_NO_CONNECTION, "").singleResult());
        } else if (localData.hasCard(cardNumber) && (!forceReload || localOnly)) {
            localData.vvvCard(cardNumber, customerId, organizationId, fullData, result);
        } else if (localOnly) {
            // only the local copy was requested, but there is none
            result.onResult(new ResultBuilder<VVVCard>().withError(QueryErrorCode.ERROR_NO_RESPONSE, "").singleResult());
        } else {
            // Only successful responses are cached, and failures still reach the caller unchanged.
            remoteData.vvvCard(cardNumber, customerId, organizationId, fullData, response -> {
                if(response.success()) {
                    localData.setCard(cardNumber, response.result());
                }
                result.onResult(response);
            });
        }
    }

    @Override
    public void isVVVCardActive(String cardNumber,
                                String customerId,
                                long lastUpdate,
                                OnSingleResult<ApiModel> result) {
        if (connectivityOverwatch.isOffline()) {
            result.onResult(new ResultBuilder<ApiModel>().withError(QueryErrorCode.ERROR_NO_CONNECTION, "").singleResult());
        } else {
            remoteData.isVVVCardActive(cardNumber, customerId, lastUpdate, result);
        }
    }

    @Override
    public void uploadPicture(String customerId, String cardNumber, MultipartBody.Part payload, OnSingleResult<ApiModel> result) {
        if (connectivityOverwatch.isOffline()) {
            result.onResult(new ResultBuilder<ApiModel>().withError(QueryErrorCode.ERROR_NO_CONNECTION, "").singleResult());
        } else {
            remoteData.uploadPicture(customerId, cardNumber, payload, result);
        }
    }

    @Override
    public void orderCard(String cardNumber, String customerId, String address, String organizationId, OnSingleResult<ApiModel> result) {
        remoteData.orderCard(cardNumber, customerId, address, organizationId, result);
    }

    @Override
    public void getNews(Integer page,
                        Integer pageSize,
                        DataRepository.OnListResult<NewsData> result) {
        remoteData.getNews(page, pageSize, result);
    }

    @Override
    public void getLastActiveStatus(String cardNumber, OnSingleResult<ApiModel> result) {
        // The stored status travels as the error code, not as the item: result() is null, and
        // success() is true only when the stored value is 200.
        result.onResult(new ResultBuilder<ApiModel>().withError(localData.getCardActiveStatus(cardNumber), "").singleResult());
    }

    @Override
    public void saveCardNumber(String uid) {
        localData.saveCardNumber(uid);
    }

    @Override
    public void saveCardStatus(String uid, int status) {
        localData.saveCardActiveStatus(uid, status);
    }

    @Override
    public void controlActiveStatusOfCards(String organizationId, OnSingleResult<VVVUpdate> result) {
        // loadedUids makes duplicate card numbers in the stored list get only one status request.
        List<String> uids = localData.getCardNumber();
        List<String> loadedUids = new ArrayList<>();
        for (String uid: uids) {
            if (!loadedUids.contains(uid)) {
                loadedUids.add(uid);
                isVVVCardActive(uid,
                        organizationId,
                        (int) SharedPreferencesHelper.getLastUpdate(uid),
                        response -> {
                            // The status is read when the response arrives and is not saved here.
                            // A stored 200 against a response code of -1 yields an update of 200
                            // to -1, while equal codes report nothing.
                            int oldStatus = localData.getCardActiveStatus(uid);

                            if (oldStatus != response.errorCode()) {
                                result.onResult(new ResultBuilder<VVVUpdate>().with(new VVVUpdateModel(oldStatus, response.errorCode(), uid)).singleResult());
                            }
                        });
            }
        }
        // One empty, successful result is always sent after the loop. Per-card updates may arrive
        // before it, when callbacks run synchronously as in the offline path, or after it.
        result.onResult(new ResultBuilder<VVVUpdate>().singleResult());
    }

    @Override
    public void deleteVVVCard(String uid, OnSingleResult<Boolean> result) {
        // Success is reported without any outcome from the local store.
        localData.deleteCard(uid);
        result.onResult(new ResultBuilder<Boolean>().with(true).singleResult());
    }

    @Override
    public void doesVVVCardExist(OnSingleResult<Boolean> result) {
        // Existence is judged only from the stored card-number list; no network call is made.
        if (localData.getCardNumber().isEmpty()) {
            result.onResult(new ResultBuilder<Boolean>().with(false).singleResult());
        } else {
            result.onResult(new ResultBuilder<Boolean>().with(true).singleResult());
        }
    }

    @Override
    public void logout(String token, String organisationId, OnSingleResult<Void> result) {
        remoteData.logout(token, organisationId, result);
    }

    @Override
    public void getReward(String rewardId, OnSingleResult<Reward> result) {
        remoteData.getReward(rewardId, result);
    }

    @Override
    public void getQuest(String questId, OnSingleResult<Quest> result) {
        remoteData.getQuest(questId, result);
    }

    @Override
    public void addOrganization(String customerId, OnSingleResult<Void> result) {
        remoteData.addOrganization(customerId, result);
    }

    @Override
    public Gson gson() {
        return gson;
    }

    private Gson configureGson() {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ApiModel.class, new ApiModelDeserializer());
        // This replaces Gson's default exclusion of transient and static fields, so final fields
        // are skipped as well in both directions.
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        return builder.create();
    }
}
