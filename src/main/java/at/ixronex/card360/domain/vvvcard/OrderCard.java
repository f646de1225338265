/*
 * Sends a card order with card number, birthday, mail and phone to the data repository and reports
 * whether it succeeded. The values go through unchanged, with no validation here. The repository's
 * ApiModel result is not copied into the response, so callers receive only success or an error
 * code and message.
 */
package at.ixronex.card360.domain.vvvcard;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.webservices.models.ApiModel;

public class OrderCard extends UseCase<OrderCard.RequestValues, OrderCard.ResponseValues> {

    public static final class RequestValues implements UseCase.RequestValues {
        public String cardNumber;
        public String birthday;
        public String mail;
        public String phone;

        public RequestValues(String cardNumber, String birthday, String mail, String phone) {
            this.cardNumber = cardNumber;
            this.birthday = birthday;
            this.mail = mail;
            this.phone = phone;
        }
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        /**
         * Integer rather than int, so it stays null on success.
         */
        public Integer errorCode;
        public String errorMessage;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // Asynchronous: executeUseCase returns before the order result is known.
        Card360Application.getInstance().data().orderCard(requestValues.cardNumber, requestValues.birthday, requestValues.mail, requestValues.phone, new DataRepository.OnSingleResult<ApiModel>() {
            @Override
            public void onResult(DataRepository.SingleResult<ApiModel> result) {
                ResponseValues values = new ResponseValues();

                if (result.success()) {
                    getUseCaseCallback().onSuccess(values);
                } else {

                    // The repository's error code and message are passed through unchanged.
                    values.errorCode = result.errorCode();
                    values.errorMessage = result.errorMessage();

                    getUseCaseCallback().onError(values);
                }
            }
        });

    }
}
