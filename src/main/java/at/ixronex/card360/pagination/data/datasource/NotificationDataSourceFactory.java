/*
 * Builds a new NotificationDataSource on every create(), each sharing the factory's
 * CompositeDisposable. Each new source is published through a field and through LiveData, so
 * callers can reach its state LiveData and retry().
 */
package at.ixronex.card360.pagination.data.datasource;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import at.ixronex.card360.models.Notification;

import io.reactivex.disposables.CompositeDisposable;

public class NotificationDataSourceFactory extends DataSource.Factory<Integer, Notification> {

    private MutableLiveData<NotificationDataSource> notificationDataSourceMutableLiveData;
    /**
     * Latest source from create(); null before the first call.
     */
    private NotificationDataSource notificationDataSource;
    private CompositeDisposable compositeDisposable;


    public NotificationDataSource getNotificationDataSource() {
        return notificationDataSource;
    }

    public NotificationDataSourceFactory(CompositeDisposable compositeDisposable) {
        this.notificationDataSourceMutableLiveData = new MutableLiveData<>();
        this.compositeDisposable = compositeDisposable;
    }

    public MutableLiveData<NotificationDataSource> getNotificationDataSourceMutableLiveData() {
        return notificationDataSourceMutableLiveData;
    }

    @Override
    public DataSource<Integer, Notification> create() {
        notificationDataSource = new NotificationDataSource(compositeDisposable);
        // postValue delivers later on the main thread, while the field above is already set when
        // create() returns.
        notificationDataSourceMutableLiveData.postValue(notificationDataSource);
        return notificationDataSource;
    }
}
