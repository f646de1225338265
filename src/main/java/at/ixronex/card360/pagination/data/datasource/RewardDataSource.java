/*
 * Loads rewards page by page from ApiService for the Android paging library and reports load
 * progress through two LiveData holders. The paging library calls loadInitialData first and
 * loadAdditionalData for later pages. Each request runs on the io scheduler, delivers its result
 * on the main thread and adds its subscription to the CompositeDisposable handed in by the
 * factory. On failure the failed call is stored as retryCompletable, so retry can replay it with
 * the same parameters and callback.
 */
package at.ixronex.card360.pagination.data.datasource;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import at.ixronex.card360.models.Reward;
import at.ixronex.card360.pagination.api.ApiService;
import at.ixronex.card360.pagination.base.BaseDataSource;
import at.ixronex.card360.pagination.data.NetworkState;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class RewardDataSource extends BaseDataSource<Reward> {

    /**
     * Holds the failed load to replay; it is set to null after every successful load, so retry
     * then does nothing.
     */
    private Completable retryCompletable;


    /**
     * Updated by both the first-page load and later page loads, while initialLoad below tracks
     * only the first page.
     */
    private MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    private MutableLiveData<NetworkState> initialLoad = new MutableLiveData<>();


    /**
     * Package-private; RewardsDataSourceFactory builds each source here and passes in the
     * disposable it shares with its view model. apiService and compositeDisposable are inherited
     * fields.
     */
    RewardDataSource(CompositeDisposable compositeDisposable) {
        this.apiService = new ApiService();
        this.compositeDisposable = compositeDisposable;
    }

     public void retry() {
        // Without a recorded failure there is nothing to replay. Otherwise loadInitial or
        // loadAfter is called again with the stored params and callback.
        if (retryCompletable != null) {
            compositeDisposable.add(retryCompletable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                            },
                            throwable -> {

                            })
            );

        }
    }

     public MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }

     public MutableLiveData<NetworkState> getInitialLoad() {
        return initialLoad;
    }

    /**
     * Completable.fromAction defers the action until retry subscribes to it.
     */
    private void setRetry(final Action action) {
        if (action == null) {
            retryCompletable = null;
        } else {
            retryCompletable = Completable.fromAction(action);
        }
    }


    @Override
    protected void loadInitialData(PageKeyedDataSource.LoadInitialParams<Integer> params, final PageKeyedDataSource.LoadInitialCallback<Integer, Reward> callback) {
        // The first page is requested from offset 0 with the size the paging library asks for, and
        // both state holders go LOADING at subscription.
        compositeDisposable.add(
                apiService.getRewards(0, params.requestedLoadSize).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> {
                            networkState.postValue(NetworkState.LOADING);
                            initialLoad.postValue(NetworkState.LOADING);
                        })
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        rewards -> {

                            setRetry(null);
                            networkState.postValue(NetworkState.LOADED);
                            initialLoad.postValue(NetworkState.LOADED);

                            submitInitialData(rewards, params, callback);
                        },
                        throwable -> {
                            // Stores this exact call for retry, then parses the throwable's
                            // message as an integer code and passes it to setErrorMessage.
                            setRetry(() -> loadInitial(params, callback));
                            networkState.postValue(NetworkState.error());
                            initialLoad.postValue(NetworkState.error());
                            setErrorMessage(Integer.parseInt(throwable.getMessage()));
                        }
                )
        );
    }

    @Override
    protected void loadAdditionalData(PageKeyedDataSource.LoadParams<Integer> params, final PageKeyedDataSource.LoadCallback<Integer, Reward> callback) {
        // Only page keys that are multiples of 25 trigger a request. Key 50 gives 50 % 25 = 0 and
        // loads; key 60 gives 10 and only posts LOADED, without calling the API or the callback.
        if (params.key % 25 != 0) {
            networkState.postValue(NetworkState.LOADED);
            return;
        }
        compositeDisposable.add(
                apiService.getRewards(params.key, params.requestedLoadSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> networkState.postValue(NetworkState.LOADING)).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        rewards -> {
                            setRetry(null);
                            networkState.postValue(NetworkState.LOADED);
                            submitData(rewards, params, callback);
                        },
                        throwable -> {
                            // Unlike the first-page load, the numeric code goes to the inherited
                            // setNetworkState together with this source's networkState.
                            setRetry(() -> loadAfter(params, callback));
                            setNetworkState(Integer.valueOf(throwable.getMessage()),
                                    networkState);
                        }
                )
        );
    }

    @Override
    protected void setErrorMessage(int errorMessage) {
        // Only code 0 posts a state, errorNoInternet. For other codes nothing is posted, so in
        // loadInitialData the generic error posted just before stays.
        switch (errorMessage) {
            case 0:
                networkState.postValue(NetworkState.errorNoInternet());
                break;


        }
    }
}
