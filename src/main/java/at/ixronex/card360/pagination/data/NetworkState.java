/*
 * Pairs a Status with a state for paged lists. LOADED and LOADING are shared, while each error
 * call builds a new instance, so states should be compared by getStatus.
 */
package at.ixronex.card360.pagination.data;

/**
 * The loading state of a paged list, as its adapter shows it.
 */
public class NetworkState {

    public static final NetworkState LOADED = new NetworkState(Status.SUCCESS);
    public static final NetworkState LOADING = new NetworkState(Status.RUNNING);

    private final Status status;

    /**
     * Private, so only the two constants and two factories below create states.
     */
    private NetworkState(Status status) {
        this.status = status;
    }

    public static NetworkState error() {
        return new NetworkState(Status.FAILED);
    }

    public static NetworkState errorNoInternet() {
        return new NetworkState(Status.NO_CONNECTION);
    }

    public Status getStatus() {
        return status;
    }
}
