package at.ixronex.card360.pagination.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;

import at.ixronex.card360.models.Notification;
import at.ixronex.card360.pagination.base.BaseViewModel;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.datasource.NotificationDataSource;
import at.ixronex.card360.pagination.data.datasource.NotificationDataSourceFactory;

public class NotificationViewModel extends BaseViewModel<NotificationDataSourceFactory, Notification> {

    public NotificationViewModel() {

        dataSourceFactory = new NotificationDataSourceFactory(compositeDisposable);
        pagedListLiveData = (new LivePagedListBuilder<>(dataSourceFactory, createPagedBuilder())).build();


    }

    public LiveData<NetworkState> getNetworkState() {
        return Transformations.switchMap(
                ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData(), NotificationDataSource::getNetworkState
        );
    }

    public LiveData<NetworkState> getRefreshState() {
        return Transformations.switchMap(
                ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData(), NotificationDataSource::getInitialLoad
        );
    }

    public LiveData<Boolean> getEmptyListEvents() {
        return Transformations.switchMap(
                ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData(), NotificationDataSource::getEmptyVisibilityEvents
        );
    }

    @Override
    public void retry() {
        if (dataSourceFactory != null && ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData().getValue() != null) {
            ((NotificationDataSource) ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData().getValue()).retry();
        }

    }

}
