/*
 * Base for view models that expose a PagedList LiveData built from a DataSource.Factory of
 * Integer-keyed items; subclasses supply retry.
 */
package at.ixronex.card360.pagination.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseViewModel<T extends DataSource.Factory<Integer, K>, K> extends ViewModel {

    /**
     * Also the divisor the data sources use to detect a short, final page.
     */
    public static final int PAGE_SIZE = 25;
    public LiveData<PagedList<K>> pagedListLiveData;
    public T dataSourceFactory;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public abstract void retry();

    protected PagedList.Config createPagedBuilder() {
        // The initial hint equals the page size, so the first page's next key, 25, is a multiple
        // of PAGE_SIZE.
        return new PagedList.Config.Builder()
                .setPageSize(PAGE_SIZE)
                .setInitialLoadSizeHint(PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build();
    }

    public void clearDataSource() {
        dataSourceFactory.create();
        // Replaces the field, so observers of the previous LiveData must re-observe it.
        pagedListLiveData = new LivePagedListBuilder<>(dataSourceFactory, createPagedBuilder()).build();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        compositeDisposable.dispose();
    }
}
