/*
 * Fetches one page of news items from the app's data repository and reports it through the
 * use-case callback. executeUseCase hands the paging values straight to the repository and returns
 * at once. The result arrives later in the anonymous listener, which fills a fresh ResponseValues
 * and calls one of onSuccess or onError.
 */
package at.ixronex.card360.domain.news;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;
import at.ixronex.card360.models.NewsData;

import com.melvitra.support.domain.UseCase;

import java.util.ArrayList;
import java.util.List;

public class GetNews extends UseCase<GetNews.RequestValues, GetNews.ResponseValues> {

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * Passed to the repository unchanged with no range check here; as Integer objects either
         * value may be null.
         */
        public Integer pagingIndex;
        public Integer pagingResults;

        public RequestValues(Integer pagingIndex, Integer pagingResults) {
            this.pagingIndex = pagingIndex;
            this.pagingResults = pagingResults;
        }
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        /**
         * Starts as an empty list, so an error response still carries a non-null list.
         */
        public List<NewsData> newsList = new ArrayList<>();
        public Integer errorCode;
        public String errorMessage;
    }

    @Override
    protected void executeUseCase(GetNews.RequestValues requestValues) {

        Card360Application.getInstance().data().getNews(requestValues.pagingIndex, requestValues.pagingResults, new DataRepository.OnListResult<NewsData>() {
            @Override
            public void onResult(DataRepository.ListResult<NewsData> result) {

                ResponseValues values = new ResponseValues();

                if (result.success()) {

                    // Replaces the default empty list with the repository's list instead of adding
                    // into it.
                    values.newsList = result.result();

                    getUseCaseCallback().onSuccess(values);
                } else {

                    values.errorCode = result.errorCode();
                    values.errorMessage = result.errorMessage();

                    getUseCaseCallback().onError(values);

                }
            }
        });

    }
}
