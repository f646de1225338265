package at.ixronex.card360.pagination.api;

import at.ixronex.card360.models.Notification;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.requests.NotificationsRequest;
import at.ixronex.card360.requests.QuestsRequest;
import at.ixronex.card360.requests.RewardsRequest;

import io.reactivex.Observable;

import java.util.List;

/**
 * Wraps the callback-based request classes in Observables. Each request emits its result list once
 * through onNext and never calls onComplete. Request errors become a Throwable whose message is
 * only the numeric error code, because the data sources parse that message back with
 * Integer.parseInt. Without a server connection the code is 0, as for no internet.
 */
public class ApiService {

    public ApiService() {

    }

    /**
     * skip is the offset of the first item and limit is the page size. Both are passed unchanged
     * to the request.
     */
    public Observable<List<Reward>> getRewards(int skip, int limit) {
        return Observable.create(emitter -> RewardsRequest.send(new RewardsRequest.Listener() {
            @Override
            public void onRewardsError(String errorMsg, int errorCode) {
                emitter.onError(new Throwable(String.valueOf(errorCode)));
            }

            @Override
            public void onRewards(List<Reward> reward) {
                emitter.onNext(reward);
            }

            @Override
            public void onConnectionError() {
                emitter.onError(new Throwable("0"));
            }
        }, skip, limit));
    }

    public Observable<List<Quest>> getQuests(int skip, int limit) {
        return Observable.create(emitter -> QuestsRequest.send(new QuestsRequest.Listener() {
            @Override
            public void onQuestsError(String errorMsg, int errorCode) {
                emitter.onError(new Throwable(String.valueOf(errorCode)));
            }

            @Override
            public void onQuests(List<Quest> quest) {
                emitter.onNext(quest);
            }

            @Override
            public void onConnectionError() {
                emitter.onError(new Throwable("0"));
            }
        }, skip, limit));
    }

    public Observable<List<Notification>> getNotifications(int skip, int limit) {
        return Observable.create(emitter -> NotificationsRequest.send(new NotificationsRequest.Listener() {
            @Override
            public void onNotificationsRequestError(int errorCode) {
                emitter.onError(new Throwable(String.valueOf(errorCode)));
            }

            @Override
            public void onNotifications(List<Notification> notification) {
                emitter.onNext(notification);
            }

            @Override
            public void onConnectionError() {
                emitter.onError(new Throwable("0"));
            }
        }, skip, limit));
    }

}
