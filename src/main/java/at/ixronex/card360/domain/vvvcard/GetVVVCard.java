/*
 * Loads a card either from local storage or by parsing a repository response, and reports it as a
 * Card. The single-argument request constructor marks a local reload, so on success the stored
 * card is looked up by id. The full constructor leaves that flag false, so the response is parsed
 * with a token base built from birthday, id and udi, and the parsed card's status is saved back
 * through the repository before success is reported. Every request flag is passed to the
 * repository first.
 */
package at.ixronex.card360.domain.vvvcard;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.domain.VVVCard;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.parser.ContentParser;
import at.ixronex.card360.provider.DataProvider;

import com.melvitra.support.domain.UseCase;

public class GetVVVCard extends UseCase<GetVVVCard.RequestValues, GetVVVCard.ResponseValues> {

    public static class RequestValues implements UseCase.RequestValues {
        private String id;
        private String birthday;
        private String udi;
        private boolean force;
        private boolean reloadFromRemote;
        /**
         * Set to true only by the single-argument constructor; the full constructor leaves it
         * false.
         */
        private boolean reloadFromLocal = false;

        /**
         * Builds a local-reload request: birthday and udi stay null, and force and
         * reloadFromRemote stay false.
         */
        public RequestValues(String id) {
            this.id = id;
            this.reloadFromLocal = true;
        }

        public RequestValues(String id, String birthday, String udi, boolean force, boolean reloadFromRemote) {
            this.id = id;
            this.birthday = birthday;
            this.udi = udi;
            this.force = force;
            this.reloadFromRemote = reloadFromRemote;
        }

        public String id() {
            return id;
        }

        public String birthday() {
            return birthday;
        }
    }

    public static class ResponseValues implements UseCase.ResponseValues {

        public Card card;
        public int errorCode;
        public String errorMessage;

    }

    @Override
    protected void executeUseCase(GetVVVCard.RequestValues requestValues) {
        ResponseValues values = new ResponseValues();

        Card360Application.getInstance().data().getVVVCard(requestValues.id, requestValues.birthday, requestValues.udi, requestValues.force, requestValues.reloadFromRemote, requestValues.reloadFromLocal, (result -> {

            if (result.success()) {
                // Read only on the parsing path below.
                VVVCard vvvCard = result.result();

                if (requestValues.reloadFromLocal) {
                    // local reload: take the stored card instead of parsing the response
                    values.card = DataProvider.getInstance().getCardById(CardType.SLF.getType(), requestValues.id);
                } else {
                    // Plain string concatenation in the order birthday, id, udi; for birthday "B",
                    // id "I" and udi "U" it gives "BIU".
                    String tokenBase = requestValues.birthday + requestValues.id + requestValues.udi;
                    values.card = ContentParser.getInstance().getVVVCardFromCardResponse(requestValues.birthday, requestValues.id, vvvCard, tokenBase);

                    // Runs before onSuccess, so the stored status is already updated when the
                    // caller is notified.
                    Card360Application.getInstance().data().saveCardStatus(requestValues.id, values.card.getCardStatus());

                }

                getUseCaseCallback().onSuccess(values);
            } else {
                // The card field stays null on error.
                values.errorCode = result.errorCode();
                values.errorMessage = result.errorMessage();

                getUseCaseCallback().onError(values);
            }
        }));

    }
}
