/*
 * Creates a fresh QuestDataSource on each create(), sharing the factory's CompositeDisposable, and
 * posts it to LiveData. That LiveData is the only handle this factory keeps to the source.
 */
package at.ixronex.card360.pagination.data.datasource;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import at.ixronex.card360.models.Quest;

import io.reactivex.disposables.CompositeDisposable;

public class QuestsDataSourceFactory extends DataSource.Factory<Integer, Quest> {

    private MutableLiveData<QuestDataSource> questDataSourceMutableLiveData;
    private CompositeDisposable compositeDisposable;

    public QuestsDataSourceFactory(CompositeDisposable compositeDisposable) {
        this.questDataSourceMutableLiveData = new MutableLiveData<>();
        this.compositeDisposable = compositeDisposable;
    }

    public MutableLiveData<QuestDataSource> getQuestDataSourceMutableLiveData() {
        return questDataSourceMutableLiveData;
    }

    @Override
    public DataSource<Integer, Quest> create() {
        QuestDataSource questDataSource = new QuestDataSource(compositeDisposable);
        // postValue hands the source to observers asynchronously on the main thread, after
        // create() has already returned it.
        questDataSourceMutableLiveData.postValue(questDataSource);
        return questDataSource;
    }
}
