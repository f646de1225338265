package at.ixronex.card360.notification;

import at.ixronex.card360.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This publisher notifies fragments that data behind them changed
 * in a different part of the app
 */
public class ContentChangePublisher implements IContentChangePublisher {


    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static ContentChangePublisher instance;

    /**
     * store a list of registered content listeners
     */
    protected List<IUpdateContent> listeners = Collections.synchronizedList(new ArrayList<IUpdateContent>());

    /**
     * get the current Instance
     *
     * @return the current instance (ContentChangePublisher)
     */
    public static ContentChangePublisher getInstance() {
        if (instance == null) {
            instance = new ContentChangePublisher();
        }
        return instance;
    }

    /**
     * Register a listener
     *
     * @param listener to add to the list of listeners
     */
    @Override
    public void register(IUpdateContent listener) {
        // Locking the synchronized list itself makes contains and add a single step. As a result,
        // concurrent calls never store a listener twice.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Unregister a listener
     *
     * @param listener to remove from the list of listeners
     */
    @Override
    public void unregister(IUpdateContent listener) {
        // Iterating a synchronized list requires its lock, and this block holds it for the whole
        // loop.
        synchronized (listeners) {
            if (listener == null) {
                return;
            }

            // remove every listener equal to the given one
            Iterator<IUpdateContent> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Update the card data of all registered listeners
     *
     * @param result to pass to listener
     */
    @Override
    public void notifyListenersCardUpdate(String result) {
        // Every listener gets card updates, in registration order.
        for (IUpdateContent listener : new ArrayList<IUpdateContent>(listeners)) {
            listener.updateCard(result);
        }
    }

    /**
     * Update the news of all registered listeners
     */
    @Override
    public void notifyListenersNewsRefresh() {
        // Only HomeFragment listeners get the news refresh. All others are skipped.
        for (IUpdateContent listener : new ArrayList<IUpdateContent>(listeners)) {
            if (isHomeFragment(listener)) {
                listener.updateNews();
            }
        }
    }

    @Override
    public void notifyListenersWebViewChanges() {
        // As with news, only HomeFragment listeners get web view updates.
        for (IUpdateContent listener : new ArrayList<IUpdateContent>(listeners)) {
            if (isHomeFragment(listener)) {
                listener.updateWebView();
            }
        }

    }

    /**
     * Check whether the listener is a HomeFragment
     *
     * @param listener to test
     * @return true if it is a HomeFragment
     */
    protected boolean isHomeFragment(IUpdateContent listener) {
        // Protected so that a subclass can change which listeners receive news and web view
        // updates.
        return listener instanceof HomeFragment;
    }

}
