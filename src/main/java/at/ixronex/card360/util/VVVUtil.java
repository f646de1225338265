package at.ixronex.card360.util;

import android.os.Handler;
import android.os.Looper;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.domain.VVVUpdate;
import at.ixronex.card360.domain.vvvcard.GetVVVCard;
import at.ixronex.card360.domain.vvvcard.IsVVVCardActive;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.httpclient.constants.StatusCodes;
import at.ixronex.card360.provider.DataProvider;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

/**
 * The two jobs around a stored SL card: fetching it again and checking it against the server, and
 * checking whether the server changed the status of any stored card.
 */
public final class VVVUtil {

    private VVVUtil() {
    }

    /**
     * Fetches the card again and stores it, then asks the server whether it is active. A failed
     * fetch goes to cardCallback.onError and nothing else follows; the check's outcome goes to
     * activeCallback, so a fetched card ends in exactly one of its two methods.
     */
    public static void getVVVCardAgain(GetVVVCard.RequestValues requestValues,
                                       final UseCase.UseCaseCallback<GetVVVCard.ResponseValues> cardCallback,
                                       final UseCase.UseCaseCallback<IsVVVCardActive.ResponseValues> activeCallback) {
        UseCaseHandler.getInstance().execute(new GetVVVCard(), requestValues, new UseCase.UseCaseCallback<GetVVVCard.ResponseValues>() {
            @Override
            public void onSuccess(GetVVVCard.ResponseValues response) {
                DataProvider.getInstance().updateCardById(CardType.SLF.getType(), response.card.getCardId(), response.card);
                IsVVVCardActive.RequestValues activeRequest = new IsVVVCardActive.RequestValues(response.card.getCardId(),
                        AppUtil.getDeviceId(), System.currentTimeMillis(), response.card.getCardStatus());
                UseCaseHandler.getInstance().execute(new IsVVVCardActive(), activeRequest, activeCallback);
            }

            @Override
            public void onError(GetVVVCard.ResponseValues response) {
                cardCallback.onError(response);
            }
        });
    }

    /**
     * Asks the server for the status of every stored card. Each card whose status differs from the
     * stored one goes to the handler method for its new status (other statuses are left alone);
     * once all requests are out, everythingIsUpToDate follows. The handler is called on the main
     * thread, as it changes the views.
     */
    public static void updateVVVCardIfNecessary(final VVVCardStatusChangeHandler handler) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Card360Application.getInstance().data().controlActiveStatusOfCards(AppUtil.getDeviceId(),
                result -> mainThread.post(() -> handle(result.result(), handler)));
    }

    private static void handle(VVVUpdate update, VVVCardStatusChangeHandler handler) {
        if (update == null) {
            handler.everythingIsUpToDate();
            return;
        }
        switch (update.next()) {
            case StatusCodes.STATUS_OK:
                handler.handleStatusOk(update);
                break;
            case StatusCodes.STATUS_INVALID_CREDENTIALS:
                handler.handleInvalidCredentials(update);
                break;
            case StatusCodes.PARAMETER_MISSING:
                handler.handleParameterMissing(update);
                break;
            case StatusCodes.INVALID_DEVICE_ID:
                handler.handleInvalidDeviceID(update);
                break;
            case StatusCodes.ACTIVATION_FAILED:
                handler.handleInactiveCard(update);
                break;
            case StatusCodes.VVV_CARD_INVALID:
                handler.handleVVVCardInvalid(update);
                break;
            case StatusCodes.CARD_UPDATE_NEEDED:
                handler.handleCardUpdateNeeded(update);
                break;
            case StatusCodes.HTTP_INTERNAL_ERROR:
                handler.handleInternalError(update);
                break;
        }
    }

    /**
     * One method per new card status that the app reacts to.
     */
    public interface VVVCardStatusChangeHandler {
        void handleStatusOk(VVVUpdate update);

        void handleInvalidCredentials(VVVUpdate update);

        void handleParameterMissing(VVVUpdate update);

        void handleInvalidDeviceID(VVVUpdate update);

        void handleInactiveCard(VVVUpdate update);

        void handleVVVCardInvalid(VVVUpdate update);

        void handleCardUpdateNeeded(VVVUpdate update);

        void handleInternalError(VVVUpdate update);

        void everythingIsUpToDate();
    }
}
