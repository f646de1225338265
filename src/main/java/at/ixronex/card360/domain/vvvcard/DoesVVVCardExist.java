/*
 * Asks the data repository whether a card is stored and reports the answer as a boolean. The
 * request carries no data, so the repository is queried without arguments.
 */
package at.ixronex.card360.domain.vvvcard;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;

import com.melvitra.support.domain.UseCase;

public class DoesVVVCardExist extends UseCase<DoesVVVCardExist.RequestValues, DoesVVVCardExist.ResponseValues> {
    /**
     * Empty because the check needs no input.
     */
    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValues implements UseCase.ResponseValues {
        /**
         * As a primitive it stays false when the error path is taken.
         */
        public boolean vvvExists;
        public int errorCode;
        public String errorMessage;

    }

    @Override
    protected void executeUseCase(DoesVVVCardExist.RequestValues requestValues) {
        ResponseValues responseValues = new ResponseValues();

        Card360Application.getInstance().data().doesVVVCardExist(new DataRepository.OnSingleResult<Boolean>() {
            @Override
            public void onResult(DataRepository.SingleResult<Boolean> result) {
                if (result.success()) {

                    // The Boolean result is unboxed into the primitive field.
                    responseValues.vvvExists = result.result();

                    getUseCaseCallback().onSuccess(responseValues);
                } else {

                    // On failure the repository's own error code and message are not forwarded; a
                    // fixed code of -1 and a fixed message are reported instead.
                    responseValues.errorCode = -1;
                    responseValues.errorMessage = "This should never happen";

                    getUseCaseCallback().onError(responseValues);

                }
            }
        });
    }
}
