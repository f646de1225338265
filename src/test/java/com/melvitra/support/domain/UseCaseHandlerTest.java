/*
 * Tests that UseCaseHandler runs a use case off the main thread and delivers both its success and
 * error callbacks on the main looper thread. A small Halve use case records the thread it ran on
 * and branches on parity. Request 8 succeeds with 4, and request 7 fails with 7 / 2 = 3 by integer
 * division.
 */
package com.melvitra.support.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UseCaseHandlerTest {

    static final class Request implements UseCase.RequestValues {
        final int value;

        Request(int value) {
            this.value = value;
        }
    }

    static final class Response implements UseCase.ResponseValues {
        int value;
        /**
         * The thread executeUseCase ran on, so a callback can compare it with its own thread.
         */
        Thread thread;
    }

    /** Halves even numbers and reports odd ones as errors. */
    static final class Halve extends UseCase<Request, Response> {
        @Override
        protected void executeUseCase(Request request) {
            Response response = new Response();
            response.thread = Thread.currentThread();
            response.value = request.value / 2;
            if (request.value % 2 == 0) {
                getUseCaseCallback().onSuccess(response);
            } else {
                getUseCaseCallback().onError(response);
            }
        }
    }

    @Test
    public void runsUseCasesInTheBackgroundAndReportsSuccessAndErrorOnTheMainThread() throws Exception {
        List<String> results = new ArrayList<>();
        List<Thread> callbackThreads = new ArrayList<>();
        UseCase.UseCaseCallback<Response> callback = new UseCase.UseCaseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                callbackThreads.add(Thread.currentThread());
                // The later assertions require every callback thread to be the main thread, so
                // this shows the use case itself ran on another thread.
                assertNotSame(callbackThreads.get(0), response.thread);
                results.add("success " + response.value);
            }

            @Override
            public void onError(Response response) {
                callbackThreads.add(Thread.currentThread());
                results.add("error " + response.value);
            }
        };

        UseCaseHandler.getInstance().execute(new Halve(), new Request(8), callback);
        UseCaseHandler.getInstance().execute(new Halve(), new Request(7), callback);
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds in all. The background work
        // needs real time, and idling the main looper runs any callbacks posted to it. The loop
        // stops early once both results are in.
        for (int i = 0; i < 500 && results.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, results.size());
        // Checked with contains, so the test does not depend on which of the two executions
        // finishes first.
        assertEquals(true, results.contains("success 4"));
        assertEquals(true, results.contains("error 3"));
        assertEquals(Looper.getMainLooper().getThread(), callbackThreads.get(0));
        assertEquals(Looper.getMainLooper().getThread(), callbackThreads.get(1));
    }
}
