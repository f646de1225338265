/*
 * Asks the application's data repository to add an organization by id and turns the asynchronous
 * result into a use-case success or error. Nothing is returned on success; on failure the
 * repository's error code and message are copied into the response.
 */
package at.ixronex.card360.domain;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.data.DataRepository;

import com.melvitra.support.domain.UseCase;

public class AddOrganization extends UseCase<AddOrganization.RequestValues, AddOrganization.ResponseValues> {
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        Card360Application.getInstance().data().addOrganization(requestValues.id, new DataRepository.OnSingleResult<Void>() {
            @Override
            public void onResult(DataRepository.SingleResult<Void> result) {
                ResponseValues responseValues = new ResponseValues();
                if (result.success()) {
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
         * Identifier passed unchanged to the repository's addOrganization call.
         */
        public String id;

        public RequestValues(String id) {
            this.id = id;
        }
    }

    public static final class ResponseValues implements UseCase.ResponseValues {
        /**
         * Set only on failure; a success response leaves them at 0 and null.
         */
        public int errorCode;
        public String errorMessage;
    }
}
