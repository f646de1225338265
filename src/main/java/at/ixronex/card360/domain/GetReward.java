/*
 * Loads a single reward by id through the application's data repository and passes it on through
 * the use-case callback. The repository calls back asynchronously; on success the response holds
 * the reward, on failure it holds the repository's error code and message.
 */
package at.ixronex.card360.domain;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;
import at.ixronex.card360.models.Reward;

import com.melvitra.support.domain.UseCase;

public class GetReward extends UseCase<GetReward.RequestValues, GetReward.ResponseValues> {

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        Card360Application.getInstance().data().getReward(requestValues.id, new DataRepository.OnSingleResult<Reward>() {
            @Override
            public void onResult(DataRepository.SingleResult<Reward> result) {
                ResponseValues responseValues = new ResponseValues();
                if (result.success()) {
                    // Set only on success; an error response keeps the reward null.
                    responseValues.reward = result.result();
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
         * Identifier handed unchanged to the repository's getReward call.
         */
        public String id;
        public RequestValues(String id) {
            this.id = id;
        }
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        public Reward reward;
        /**
         * Stay at 0 and null when the reward was loaded.
         */
        public int errorCode;
        public String errorMessage;
    }
}
