package com.melvitra.support.domain;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases on a background thread, so they may block (e.g. on a synchronous request), and
 * delivers their results to the callback on the main thread.
 */
public class UseCaseHandler {

    private static UseCaseHandler instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UseCaseHandler() {
    }

    public static synchronized UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler();
        }
        return instance;
    }

    public <Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> void execute(
            final UseCase<Q, P> useCase, final Q requestValues, final UseCase.UseCaseCallback<P> callback) {
        useCase.setUseCaseCallback(new UseCase.UseCaseCallback<P>() {
            @Override
            public void onSuccess(P response) {
                mainHandler.post(() -> callback.onSuccess(response));
            }

            @Override
            public void onError(P response) {
                mainHandler.post(() -> callback.onError(response));
            }
        });
        executor.execute(() -> useCase.run(requestValues));
    }
}
