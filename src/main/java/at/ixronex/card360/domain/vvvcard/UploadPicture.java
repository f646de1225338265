/*
 * Uploads a card's picture as a multipart body part to the data repository, together with the card
 * number and udi, and reports the outcome to the use-case callback.
 */
package at.ixronex.card360.domain.vvvcard;

import at.ixronex.card360.application.Card360Application;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.webservices.models.ApiModel;

import okhttp3.MultipartBody;

public class UploadPicture extends UseCase<UploadPicture.RequestValues, UploadPicture.ResponseValues> {

    public static class RequestValues implements UseCase.RequestValues {
        public String cardNumber;
        public String udi;
        /**
         * Package-private, unlike the other fields; the caller builds the part and it is forwarded
         * as is.
         */
        MultipartBody.Part picture;

        public RequestValues(String cardNumber, String udi, MultipartBody.Part picture) {
            this.cardNumber = cardNumber;
            this.udi = udi;
            this.picture = picture;
        }
    }

    public static class ResponseValues implements UseCase.ResponseValues {
        public ApiModel response;
        public int errorCode;
        public String errorMessage;
    }

    @Override
    protected void executeUseCase(UploadPicture.RequestValues requestValues) {
        // Created before the upload and captured by the lambda; success sends it with no data,
        // failure sends it with the repository's error code and message.
        ResponseValues values = new ResponseValues();

        Card360Application.getInstance().data().uploadPicture(requestValues.cardNumber, requestValues.udi, requestValues.picture, result -> {
            if (result.success()) {

                getUseCaseCallback().onSuccess(values);
            } else {

                values.errorCode = result.errorCode();
                values.errorMessage = result.errorMessage();

                getUseCaseCallback().onError(values);
            }
        });
    }
}
