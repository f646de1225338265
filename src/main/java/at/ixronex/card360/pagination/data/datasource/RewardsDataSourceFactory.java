/*
 * Paging-library factory that builds a fresh RewardDataSource on each create call, all sharing one
 * CompositeDisposable. It publishes the newest source through a LiveData so view models can follow
 * it.
 */
package at.ixronex.card360.pagination.data.datasource;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import at.ixronex.card360.models.Reward;

import io.reactivex.disposables.CompositeDisposable;

public class RewardsDataSourceFactory extends DataSource.Factory<Integer, Reward> {

    private MutableLiveData<RewardDataSource> rewardDataSourceMutableLiveData = new MutableLiveData<>();
    private CompositeDisposable compositeDisposable ;

    public RewardsDataSourceFactory(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public DataSource<Integer, Reward> create() {
        RewardDataSource rewardDataSource = new RewardDataSource(compositeDisposable);
        // postValue delivers on the main thread later, so observers and getValue see the new
        // source only after that.
        rewardDataSourceMutableLiveData.postValue(rewardDataSource);
        return rewardDataSource;
    }

    public MutableLiveData<RewardDataSource> getRewardsDataSourceLiveData() {
        return rewardDataSourceMutableLiveData;
    }
}
