package com.melvitra.support.domain;

/**
 * A unit of work run by {@link UseCaseHandler}. Subclasses do their work in executeUseCase and
 * report its outcome through getUseCaseCallback().
 *
 * @param <Q> the request values the use case is given
 * @param <P> the response values it reports
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> {

    private UseCaseCallback<P> useCaseCallback;

    void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return useCaseCallback;
    }

    void run(Q requestValues) {
        executeUseCase(requestValues);
    }

    protected abstract void executeUseCase(Q requestValues);

    /**
     * Data passed to a use case.
     */
    public interface RequestValues {
    }

    /**
     * Data a use case reports.
     */
    public interface ResponseValues {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(R response);
    }
}
