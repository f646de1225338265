package at.ixronex.card360.interfaces;

import at.ixronex.card360.helper.CardId;

/**
 * An interface for starting the background card task
 */
public interface IAsyncTaskThreadManager {

    /**
     * Start the async card task
     *
     * @param listener caller of the async task - TaskCardUpdate implementation
     * @param cardId   identifies the card to update in background
     */
    void executeCardOfflineTask(ITaskCardUpdate listener, CardId cardId);
}
