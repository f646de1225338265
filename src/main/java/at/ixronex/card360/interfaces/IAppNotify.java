package at.ixronex.card360.interfaces;

/**
 * Callback for the end of a sync run, reporting whether connectivity failed.
 */
public interface IAppNotify {

    /**
     * Notify that sync is finished
     *
     * @param isNoConnectionExceptionCaught true if there was no internet connection, false otherwise
     */
    void notifySyncFinished(boolean isNoConnectionExceptionCaught);
}
