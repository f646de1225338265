/*
 * Backs a paged reward list by wiring a RewardsDataSourceFactory, which shares the view model's
 * CompositeDisposable, into a LivePagedListBuilder. The network and refresh getters each lazily
 * build a switchMap over the factory's data-source LiveData. They therefore follow whichever
 * RewardDataSource was created last, and retry forwards to that same source.
 */
package at.ixronex.card360.pagination.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;

import at.ixronex.card360.models.Reward;
import at.ixronex.card360.pagination.base.BaseViewModel;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.datasource.RewardDataSource;
import at.ixronex.card360.pagination.data.datasource.RewardsDataSourceFactory;

public class RewardViewModel extends BaseViewModel<RewardsDataSourceFactory, Reward> {

    private LiveData<NetworkState> networkState;
    private LiveData<NetworkState> refreshState;

    public RewardViewModel() {

        dataSourceFactory = new RewardsDataSourceFactory(compositeDisposable);
        pagedListLiveData = (new LivePagedListBuilder<>(dataSourceFactory, createPagedBuilder())).build();


    }

    public LiveData<NetworkState> getNetworkState() {
        // One instance per view model, so an observer can be removed again.
        if (networkState == null) {
            networkState = Transformations.switchMap(
                    ((RewardsDataSourceFactory) dataSourceFactory).getRewardsDataSourceLiveData(), RewardDataSource::getNetworkState
            );
        }
        return networkState;
    }

    public LiveData<NetworkState> getRefreshState() {
        // One instance per view model, so an observer can be removed again.
        if (refreshState == null) {
            // RewardDataSource changes initialLoad only during the first-page load, so this
            // reports refreshes and not later page loads.
            refreshState = Transformations.switchMap(
                    ((RewardsDataSourceFactory) dataSourceFactory).getRewardsDataSourceLiveData(), RewardDataSource::getInitialLoad
            );
        }
        return refreshState;
    }


    @Override
    public void retry() {
        // Skipped while the factory has not yet delivered a source. RewardDataSource.retry itself
        // does nothing if that source's last load succeeded.
        if (dataSourceFactory != null && ((RewardsDataSourceFactory) dataSourceFactory).getRewardsDataSourceLiveData().getValue() != null) {
            ((RewardDataSource) ((RewardsDataSourceFactory) dataSourceFactory).getRewardsDataSourceLiveData().getValue()).retry();
        }

    }


}
