package at.ixronex.card360.interfaces;

import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.enums.TitleMessage;
import at.ixronex.card360.helper.CardId;

/**
 * Callbacks from the background card task to its caller; this is the listener type passed to
 * IAsyncTaskThreadManager.executeCardOfflineTask.
 */
public interface ITaskCardUpdate {

    /**
     * Toggle if the progress for the async task is showing or not
     *
     * @param bShow true means the progress is showing, false otherwise
     */
    void showProgress(boolean bShow);

    /**
     * A callback method for updating the front active card in background
     */
    void onDownloadDigitalCard();

    /**
     * A callback method for updating the UI data after the card has been downloaded
     *
     * @param updatedCard          instance of CardId which is interesting for the download event
     * @param messageTextTitle     a success message
     * @param downloadCardMessages downloaded card messages
     */
    void onUpdateMessage(CardId updatedCard, TitleMessage messageTextTitle, DownloadCardMessage downloadCardMessages);
}
