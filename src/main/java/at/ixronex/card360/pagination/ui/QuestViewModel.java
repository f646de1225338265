/*
 * Backs a paged quest list by wiring a QuestsDataSourceFactory, which shares the view model's
 * CompositeDisposable, into a LivePagedListBuilder. The network and refresh getters each lazily
 * build a switchMap over the factory's data-source LiveData. They therefore follow whichever
 * QuestDataSource was created last, and retry forwards to that same source.
 */
package at.ixronex.card360.pagination.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;

import at.ixronex.card360.models.Quest;
import at.ixronex.card360.pagination.base.BaseViewModel;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.datasource.QuestDataSource;
import at.ixronex.card360.pagination.data.datasource.QuestsDataSourceFactory;

public class QuestViewModel extends BaseViewModel<QuestsDataSourceFactory, Quest> {

    private LiveData<NetworkState> networkState;
    private LiveData<NetworkState> refreshState;

    public QuestViewModel() {

        dataSourceFactory = new QuestsDataSourceFactory(compositeDisposable);
        pagedListLiveData = (new LivePagedListBuilder<>(dataSourceFactory, createPagedBuilder())).build();


    }

    public LiveData<NetworkState> getNetworkState() {
        // One instance per view model, so an observer can be removed again.
        if (networkState == null) {
            // Until the factory posts its first source, this switchMap output holds no value.
            networkState = Transformations.switchMap(
                    ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData(), QuestDataSource::getNetworkState
            );
        }
        return networkState;
    }

    public LiveData<NetworkState> getRefreshState() {
        // One instance per view model, so an observer can be removed again.
        if (refreshState == null) {
            refreshState = Transformations.switchMap(
                    ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData(), QuestDataSource::getInitialLoad
            );
        }
        return refreshState;
    }

    @Override
    public void retry() {
        // Skipped while no source has been published; otherwise the current source is asked to
        // replay its own last failed load.
        if (dataSourceFactory != null && ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData().getValue() != null) {
            ((QuestDataSource) ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData().getValue()).retry();
        }

    }

}
