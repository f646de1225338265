/*
 * Logs a card out through the data repository, passing the card number and udi, and turns the
 * repository's void result into a success or error callback.
 */
package at.ixronex.card360.domain.vvvcard;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;

import com.melvitra.support.domain.UseCase;

public class LogoutVVVCard extends UseCase<LogoutVVVCard.RequestValues, LogoutVVVCard.ResponseValues> {

    public static final class RequestValues implements UseCase.RequestValues {
        private String cardNumber;
        private String udi;

        public RequestValues(String cardNumber, String udi) {
            this.cardNumber = cardNumber;
            this.udi = udi;
        }
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        /**
         * Left at 0 and null on success; only the error path fills them.
         */
        public int errorCode;
        public String errorMessage;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // The repository answers through the listener after this method returns; the
        // ResponseValues is built inside it, so each answer gets its own instance.
        Card360Application.getInstance().data().logout(requestValues.cardNumber, requestValues.udi, new DataRepository.OnSingleResult<Void>() {
            @Override
            public void onResult(DataRepository.SingleResult<Void> result) {
                ResponseValues values = new ResponseValues();

                // Success carries no payload; an empty ResponseValues signals it.
                if (result.success()) {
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
