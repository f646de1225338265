/*
 * Checks through the data repository whether a card is active, then queries its last active status
 * before reporting. The two repository calls are chained: the second starts only after the first
 * succeeds. The caller gets one onSuccess or onError from whichever callback ends the chain.
 */
package at.ixronex.card360.domain.vvvcard;

import at.ixronex.card360.application.Card360Application;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.webservices.models.ApiModel;

public class IsVVVCardActive extends UseCase<IsVVVCardActive.RequestValues, IsVVVCardActive.ResponseValues> {

    public static class RequestValues implements UseCase.RequestValues {
        private String cardNumber;
        private String udi;
        private long lastUpdate;
        private int cardStatus;

        public RequestValues(String cardNumber, String udi, long lastUpdate, int cardStatus) {
            this.cardNumber = cardNumber;
            this.udi = udi;
            this.lastUpdate = lastUpdate;
            this.cardStatus = cardStatus;
        }
    }

    public static class ResponseValues implements UseCase.ResponseValues {
        public ApiModel response;
        public int errorCode;
        public String errorMessage;

    }

    @Override
    protected void executeUseCase(IsVVVCardActive.RequestValues requestValues) {
        ResponseValues responseValues = new ResponseValues();

        Card360Application.getInstance().data().isVVVCardActive(requestValues.cardNumber, requestValues.udi, requestValues.lastUpdate, result -> {
            if (result.success()) {

                // Runs only after the activity check succeeded, so the caller hears nothing until
                // both repository calls have answered.
                Card360Application.getInstance().data().getLastActiveStatus(requestValues.cardNumber, result1 -> {
                    // Success is reported only when the first call's error code is 200; any other
                    // code is passed on as an error with that call's code and message.
                    if(result.errorCode() ==  200){
                        getUseCaseCallback().onSuccess(responseValues);
                    }else {
                        responseValues.errorCode = result.errorCode();
                        responseValues.errorMessage = result.errorMessage();

                        getUseCaseCallback().onError(responseValues);
                    }
                });

            } else {

                // When the first call fails, the status query is skipped and its error is reported
                // directly.
                responseValues.errorCode = result.errorCode();
                responseValues.errorMessage = result.errorMessage();

                getUseCaseCallback().onError(responseValues);

            }
        });

    }
}
