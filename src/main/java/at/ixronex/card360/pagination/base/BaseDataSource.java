/*
 * Adapts offset-keyed paging to the Paging library, where each page key is the number of items
 * already loaded. loadInitial and loadAfter forward to the subclass loaders, which hand their
 * results back through submitInitialData and submitData. Loading backwards is a no-op.
 */
package at.ixronex.card360.pagination.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import at.ixronex.card360.pagination.api.ApiService;
import at.ixronex.card360.pagination.data.NetworkState;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public abstract class BaseDataSource<T> extends PageKeyedDataSource<Integer, T> {

    protected ApiService apiService;

    protected CompositeDisposable compositeDisposable;

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, T> callback) {
        loadInitialData(params, callback);
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, T> callback) {
        //Not used during pagination
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, T> callback) {
        loadAdditionalData(params, callback);
    }

    protected abstract void loadInitialData(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, T> callback);

    protected abstract void loadAdditionalData(LoadParams<Integer> params, LoadCallback<Integer, T> callback);


    protected void submitData(List<T> data, LoadParams<Integer> params, LoadCallback<Integer, T> callback) {
        // The next offset is the current one plus the items received, so 25 + 25 gives 50. An
        // empty page gives null, which ends loading after this page.
        Integer key = (data.isEmpty()) ? null : params.key + data.size();
        callback.onResult(data, key);
    }

    protected void submitInitialData(List<T> data, LoadInitialParams<Integer> params, LoadInitialCallback<Integer, T> callback) {
        // Previous key is 0 and next key is requestedLoadSize whatever the list length, so with
        // BaseViewModel's config the first loadAfter starts at offset 25.
        callback.onResult(data, 0, params.requestedLoadSize);
    }

    protected abstract void setErrorMessage(int message);

    protected void setNetworkState(Integer message, MutableLiveData<NetworkState> mutableLiveData) {
        // Only code 409 posts LOADED; any other code leaves the LiveData untouched.
        if (message == 409) {
            mutableLiveData.postValue(NetworkState.LOADED);
        }
    }
}
