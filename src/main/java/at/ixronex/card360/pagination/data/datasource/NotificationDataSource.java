/*
 * Loads notifications in offset-keyed pages from ApiService on the io scheduler and reports each
 * load through networkState. The first-page load also reports through initialLoad and
 * emptyVisibilityEvents. A failed load stores a replay of itself, with the same params and
 * callback, which retry() runs, and a success clears it. Every subscription goes into the
 * CompositeDisposable handed in by the factory, so disposing that composite cancels them.
 */
package at.ixronex.card360.pagination.data.datasource;

import androidx.lifecycle.MutableLiveData;

import at.ixronex.card360.models.Notification;
import at.ixronex.card360.pagination.api.ApiService;
import at.ixronex.card360.pagination.base.BaseDataSource;
import at.ixronex.card360.pagination.base.BaseViewModel;
import at.ixronex.card360.pagination.data.NetworkState;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class NotificationDataSource extends BaseDataSource<Notification> {

    /**
     * State of whichever load ran last, first page or a later page.
     */
    private MutableLiveData<NetworkState> networkState;

    //Loading state of the first page
    private MutableLiveData<NetworkState> initialLoad;

    /**
     * Posted only by the first-page load: true for an empty result, false otherwise.
     */
    public MutableLiveData<Boolean> emptyVisibilityEvents;

    //For retrying
    private Completable retryCompletable;


    NotificationDataSource(CompositeDisposable compositeDisposable) {
        this.networkState = new MutableLiveData<>();
        this.initialLoad = new MutableLiveData<>();
        this.emptyVisibilityEvents = new MutableLiveData<>();
        this.apiService = new ApiService();
        this.compositeDisposable = compositeDisposable;
    }

    //helper method for when we want to retry the call
    public void retry() {
        // No-op unless a failed load is waiting. Outcomes are ignored here because the replayed
        // load posts its own states.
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

    public MutableLiveData<Boolean> getEmptyVisibilityEvents() {
        return emptyVisibilityEvents;
    }

    public MutableLiveData<NetworkState> getInitialLoad() {
        return initialLoad;
    }

    private void setRetry(Action action) {
        if (action == null) {
            this.retryCompletable = null;
        } else {
            // fromAction runs the action on each subscription, so each retry() call starts one
            // more load until a success clears it.
            this.retryCompletable = Completable.fromAction(action);
        }
    }


    @Override
    protected void loadInitialData(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, Notification> callback) {
        // Always offset 0; the size is requestedLoadSize, which is 25 with BaseViewModel's config.
        compositeDisposable.add(apiService.getNotifications(0, params.requestedLoadSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    networkState.postValue(NetworkState.LOADING);
                    initialLoad.postValue(NetworkState.LOADING);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notification -> {
                    setRetry(null);

                    if (notification.isEmpty()) {
                        emptyVisibilityEvents.postValue(true);
                    } else {
                        emptyVisibilityEvents.postValue(false);
                    }

                    networkState.postValue(NetworkState.LOADED);
                    initialLoad.postValue(NetworkState.LOADED);

                    submitInitialData(notification, params, callback);
                }, throwable -> {
                    setRetry(() -> loadInitial(params, callback));
                    networkState.postValue(NetworkState.error());
                    initialLoad.postValue(NetworkState.error());
                    // ApiService's error message is the bare code. Code 0 posts errorNoInternet
                    // after error(), so networkState ends with the no-internet state while
                    // initialLoad keeps error().
                    setErrorMessage(Integer.parseInt(throwable.getMessage()));
                })
        );
    }

    @Override
    protected void loadAdditionalData(LoadParams<Integer> params, LoadCallback<Integer, Notification> callback) {
        // Keys grow by each page's size, so a short page moves the key off the grid: 25 + 10 = 35,
        // and 35 % 25 = 10, so this path stops without a request or a callback.
        if (params.key % BaseViewModel.PAGE_SIZE != 0) {
            // if the offset is not a multiple of the page size, the last page has already been loaded
            networkState.postValue(NetworkState.LOADED);
        } else {

            // A full final page still leads here once: 50 % 25 = 0 requests offset 50, and the
            // empty reply makes submitData return a null key.
            compositeDisposable.add(apiService.getNotifications(params.key, params.requestedLoadSize)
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
                        // Only code 409 changes networkState, to LOADED. For other codes it keeps
                        // the LOADING posted at subscription, and setErrorMessage is not called on
                        // this path.
                        setNetworkState(Integer.valueOf(throwable.getMessage()), networkState);
                    })

            );
        }
    }

    @Override
    protected void setErrorMessage(int error) {
        // Only code 0 is mapped; other codes post nothing here.
        if (error == 0) {
            networkState.postValue(NetworkState.errorNoInternet());
        }

    }
}
