package at.ixronex.card360.interfaces;

/**
 * An interface for updating app data
 * <p>
 * The implementation should decide what data should be updated
 * - API or local data
 * <p>
 */
public interface IAppUpdate {

    /**
     * Update app data using api/local data
     *
     * @param wasDataFetched flag if data was downloaded
     * @param fromTask       flag if API update is called from async task
     */
    void updateData(boolean wasDataFetched, boolean fromTask);
}
