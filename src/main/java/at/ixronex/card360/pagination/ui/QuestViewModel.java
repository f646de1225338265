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

    public QuestViewModel() {

        dataSourceFactory = new QuestsDataSourceFactory(compositeDisposable);
        pagedListLiveData = (new LivePagedListBuilder<>(dataSourceFactory, createPagedBuilder())).build();


    }

    public LiveData<NetworkState> getNetworkState() {
        return Transformations.switchMap(
                ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData(), QuestDataSource::getNetworkState
        );
    }

    public LiveData<NetworkState> getRefreshState() {
        return Transformations.switchMap(
                ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData(), QuestDataSource::getInitialLoad
        );
    }

    @Override
    public void retry() {
        if (dataSourceFactory != null && ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData().getValue() != null) {
            ((QuestDataSource) ((QuestsDataSourceFactory) dataSourceFactory).getQuestDataSourceMutableLiveData().getValue()).retry();
        }

    }

}
