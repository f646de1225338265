/*
 * Contract for registering IUpdateContent listeners and pushing card, news and web view change
 * notifications to them.
 */
package at.ixronex.card360.notification;

public interface IContentChangePublisher {
    void register(IUpdateContent listener);

    void unregister(IUpdateContent listener);

    void notifyListenersCardUpdate(String result);

    void notifyListenersNewsRefresh();

    void notifyListenersWebViewChanges();
}
