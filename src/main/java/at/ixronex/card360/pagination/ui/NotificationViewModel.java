/*
 * Backs a paged notification list. The constructor wires a NotificationDataSourceFactory, which
 * shares the view model's CompositeDisposable, into a LivePagedListBuilder. The getters expose the
 * current data source's network, first-page and empty-list states. Each getter builds a
 * Transformations.switchMap over the factory's data-source LiveData, so when the factory creates a
 * new source the returned LiveData switches to that source's holder. retry forwards to whichever
 * source the factory last published.
 */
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

    private LiveData<NetworkState> networkState;
    private LiveData<NetworkState> refreshState;
    private LiveData<Boolean> emptyListEvents;

    public NotificationViewModel() {

        dataSourceFactory = new NotificationDataSourceFactory(compositeDisposable);
        // createPagedBuilder from BaseViewModel supplies the builder's configuration argument, and
        // build yields the LiveData of paged lists kept in the inherited field.
        pagedListLiveData = (new LivePagedListBuilder<>(dataSourceFactory, createPagedBuilder())).build();


    }

    public LiveData<NetworkState> getNetworkState() {
        // One instance per view model, so an observer can be removed again.
        if (networkState == null) {
            networkState = Transformations.switchMap(
                    ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData(), NotificationDataSource::getNetworkState
            );
        }
        return networkState;
    }

    public LiveData<NetworkState> getRefreshState() {
        // One instance per view model, so an observer can be removed again.
        if (refreshState == null) {
            refreshState = Transformations.switchMap(
                    ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData(), NotificationDataSource::getInitialLoad
            );
        }
        return refreshState;
    }

    public LiveData<Boolean> getEmptyListEvents() {
        // One instance per view model, so an observer can be removed again.
        if (emptyListEvents == null) {
            // Maps to the source's empty-visibility LiveData; the output holds no value until the
            // factory posts a first source.
            emptyListEvents = Transformations.switchMap(
                    ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData(), NotificationDataSource::getEmptyVisibilityEvents
            );
        }
        return emptyListEvents;
    }

    @Override
    public void retry() {
        // Does nothing until the factory has published a source. getValue returns the latest
        // posted source, which can lag behind one that was just created.
        if (dataSourceFactory != null && ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData().getValue() != null) {
            ((NotificationDataSource) ((NotificationDataSourceFactory) dataSourceFactory).getNotificationDataSourceMutableLiveData().getValue()).retry();
        }

    }

}
