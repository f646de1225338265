/*
 * Fetches one quest by id from the application's data repository and reports it through the
 * use-case callback. The repository answers asynchronously; a success response carries the quest,
 * a failure carries the repository's error code and message instead.
 */
package at.ixronex.card360.domain;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;
import at.ixronex.card360.models.Quest;

import com.melvitra.support.domain.UseCase;

public class GetQuest extends UseCase<GetQuest.RequestValues, GetQuest.ResponseValues> {

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        Card360Application.getInstance().data().getQuest(requestValues.id, new DataRepository.OnSingleResult<Quest>() {
            @Override
            public void onResult(DataRepository.SingleResult<Quest> result) {
                ResponseValues responseValues = new ResponseValues();
                if (result.success()) {
                    // Filled only on success; on error the quest stays null.
                    responseValues.quest = result.result();
                    getUseCaseCallback().onSuccess(responseValues);
                } else {
                    responseValues.errorCode = result.errorCode();
                    responseValues.errorMessage = result.errorMessage();
                    getUseCaseCallback().onError(responseValues);
                }
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * Identifier handed unchanged to the repository's getQuest call.
         */
        public String id;
        public RequestValues(String id) {
            this.id = id;
        }
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        public Quest quest;
        /**
         * Left at 0 and null when the fetch succeeds.
         */
        public int errorCode;
        public String errorMessage;
    }
}
