/*
 * Asks the data repository to delete the card with the given number and forwards the outcome to
 * the use-case callback as a success or an error.
 */
package at.ixronex.card360.domain.vvvcard;

import at.ixronex.card360.application.Card360Application;

import com.melvitra.support.domain.UseCase;

public class DeleteVVVCard extends UseCase<DeleteVVVCard.RequestValues, DeleteVVVCard.ResponseValues> {

    public static class RequestValues implements UseCase.RequestValues {
        private String cardNumber;

        public RequestValues(String cardNumber) {
            this.cardNumber = cardNumber;
        }
    }

    public static class ResponseValues implements UseCase.ResponseValues {
        /**
         * Holds the repository's result value on success and stays null on error.
         */
        public Boolean response;
        public int errorCode;
        public String errorMessage;

    }

    @Override
    protected void executeUseCase(DeleteVVVCard.RequestValues requestValues) {
        // Created before the call and captured by the lambda, so this one instance is filled and
        // handed out only when the repository answers.
        ResponseValues values = new ResponseValues();

        Card360Application.getInstance().data().deleteVVVCard(requestValues.cardNumber, result -> {
            if (result.success()) {

                values.response = result.result();
                getUseCaseCallback().onSuccess(values);

            } else {

                values.errorCode = result.errorCode();
                values.errorMessage = result.errorMessage();

                getUseCaseCallback().onError(values);
            }
        });

    }
}
