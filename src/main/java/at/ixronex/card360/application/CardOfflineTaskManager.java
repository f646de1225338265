package at.ixronex.card360.application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.enums.TitleMessage;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.interfaces.IAsyncTaskThreadManager;
import at.ixronex.card360.interfaces.ITaskCardUpdate;
import at.ixronex.card360.provider.DataProvider;

/**
 * Runs the card task in the background: a card already stored on the device is reported as such,
 * any other card is handed back to its caller to download.
 */
public class CardOfflineTaskManager implements IAsyncTaskThreadManager {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void executeCardOfflineTask(ITaskCardUpdate listener, CardId cardId) {
        listener.showProgress(true);
        executor.execute(() -> {
            if (DataProvider.getInstance().isCardInDatabase(cardId.type(), cardId.id())) {
                listener.onUpdateMessage(cardId, TitleMessage.ERROR, DownloadCardMessage.CARD_ALREADY_IN_DATABASE);
            } else {
                listener.onDownloadDigitalCard();
            }
        });
    }
}
