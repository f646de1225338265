/*
 * Pages quests from ApiService by item offset on the io scheduler, posting LOADING, LOADED or
 * error states to networkState, and for the first page to initialLoad as well. On failure the
 * load, with its params and callback, is kept in retryCompletable for retry(), and a success
 * clears it. Subscriptions join the factory's CompositeDisposable.
 */
package at.ixronex.card360.pagination.data.datasource;

import androidx.lifecycle.MutableLiveData;

import at.ixronex.card360.models.Quest;
import at.ixronex.card360.pagination.api.ApiService;
import at.ixronex.card360.pagination.base.BaseDataSource;
import at.ixronex.card360.pagination.base.BaseViewModel;
import at.ixronex.card360.pagination.data.NetworkState;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class QuestDataSource extends BaseDataSource<Quest> {

    /**
     * Tracks the latest load, whether the first page or a later one.
     */
    private MutableLiveData<NetworkState> networkState;
    //Loading state of the first page
    private MutableLiveData<NetworkState> initialLoad;


    //For retrying
    private Completable retryCompletable;


    QuestDataSource(CompositeDisposable compositeDisposable) {
        this.networkState = new MutableLiveData<>();
        this.initialLoad = new MutableLiveData<>();
        this.apiService = new ApiService();
        this.compositeDisposable = compositeDisposable;
    }

    //helper method for when we want to retry the call
    public void retry() {
        // Does nothing if no failed load is pending. Result and error are dropped because the
        // replayed load reports its own states.
        if (retryCompletable != null) {
            compositeDisposable.add(
                    retryCompletable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                            }, throwable -> {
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

    private void setRetry(Action action) {
        if (action == null) {
            this.retryCompletable = null;
        } else {
            // The action runs again on every subscription, so repeated retry() calls before a
            // success start repeated loads.
            this.retryCompletable = Completable.fromAction(action);
        }
    }


    @Override
    protected void loadInitialData(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, Quest> callback) {
        // Always starts at offset 0 and asks for requestedLoadSize items.
        compositeDisposable.add(apiService.getQuests(0, params.requestedLoadSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    networkState.postValue(NetworkState.LOADING);
                    initialLoad.postValue(NetworkState.LOADING);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(quest -> {
                    setRetry(null);

                    networkState.postValue(NetworkState.LOADED);
                    initialLoad.postValue(NetworkState.LOADED);

                    // Passes previous key 0 and next key requestedLoadSize to the Paging callback.
                    submitInitialData(quest, params, callback);
                }, throwable -> {
                    setRetry(() -> loadInitial(params, callback));
                    networkState.postValue(NetworkState.error());
                    initialLoad.postValue(NetworkState.error());
                    // The throwable message holds only the code. With code 0 the no-internet state
                    // is posted last and wins on networkState, while initialLoad stays on error().
                    setErrorMessage(Integer.parseInt(throwable.getMessage()));
                })
        );
    }

    @Override
    protected void loadAdditionalData(LoadParams<Integer> params, LoadCallback<Integer, Quest> callback) {
        // A page shorter than PAGE_SIZE makes the key a non-multiple: 50 + 7 = 57 and 57 % 25 = 7,
        // so no request is made and the callback is not called.
        if (params.key % BaseViewModel.PAGE_SIZE != 0) {
            // if the offset is not a multiple of the page size, the last page has already been loaded
            networkState.postValue(NetworkState.LOADED);
        } else {

            // If the list length is an exact multiple of the page size, one more request is sent,
            // and its empty reply ends paging through a null key.
            compositeDisposable.add(apiService.getQuests(params.key, params.requestedLoadSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> networkState.postValue(NetworkState.LOADING))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(quest -> {
                        setRetry(null);
                        networkState.postValue(NetworkState.LOADED);
                        submitData(quest, params, callback);
                    }, throwable -> {
                        setRetry(() -> loadAfter(params, callback));
                        // Only 409 is handled, by posting LOADED; other codes leave the LOADING
                        // state from subscription in place.
                        setNetworkState(Integer.valueOf(throwable.getMessage()), networkState);
                    })

            );
        }
    }

    @Override
    protected void setErrorMessage(int error) {
        // Only code 0 posts a state here.
        if (error == 0) {
            networkState.postValue(NetworkState.errorNoInternet());
        }

    }
}
