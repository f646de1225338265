/*
 * Runs the card order and reports back to whichever view is attached. handleOrderCard shows
 * progress, builds OrderCard request values from the four strings and passes them to the shared
 * UseCaseHandler. Both callbacks hide progress, then show either the information dialog or the
 * error code. takeView and dropView set and clear the single view field that every other method
 * reads.
 */
package at.ixronex.card360.orderahacard;

import at.ixronex.card360.domain.vvvcard.OrderCard;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

public class OrderAhaCardPresenter implements OrderAhaCardContract.Presenter {

    private OrderAhaCardContract.View view;

    public static OrderAhaCardPresenter newInstance() {
        return new OrderAhaCardPresenter();
    }

    @Override
    public void handleCancel() {
        // Cancel does nothing while no view is attached.
        if (view != null) view.finish();
    }

    @Override
    public void handleOrderCard(String cardNumber, String birthday, String mail, String phone) {
        view.showProgress();
        OrderCard.RequestValues requestValues = new OrderCard.RequestValues(cardNumber, birthday, mail, phone);
        // The callbacks read the view field when they run, so a view attached after the order
        // started still receives the result.
        UseCaseHandler.getInstance().execute(new OrderCard(), requestValues, new UseCase.UseCaseCallback<OrderCard.ResponseValues>() {
            @Override
            public void onSuccess(OrderCard.ResponseValues response) {
                // just in case that the view has been detached
                if (view == null) return;

                view.hideProgress();
                view.showDialogWithFurtherInformation();
            }

            @Override
            public void onError(OrderCard.ResponseValues response) {
                // just in case that the view has been detached
                if (view == null) return;

                view.hideProgress();
                view.showOrderGeneralError(response.errorCode);
            }
        });
    }

    @Override
    public void takeView(OrderAhaCardContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }
}
