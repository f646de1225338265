package at.ixronex.card360.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;

import at.ixronex.card360.R;
import at.ixronex.card360.dialog.AhaDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's recurring AhaDialogs. Each is built here and shown by the caller. None of them can be
 * cancelled, so only a button closes them.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * One OK button; the listener (may be null) hears its click.
     */
    public static AhaDialog showOkDialog(Context context, @StringRes int title, @StringRes int message, AhaDialog.AhaDialogListener listener) {
        return showOkDialog(context, context.getString(title), context.getString(message), listener);
    }

    public static AhaDialog showOkDialog(Context context, String title, String message, AhaDialog.AhaDialogListener listener) {
        return showOkDialogWithTopImage(context, title, message, null, listener);
    }

    public static AhaDialog showOkDialogWithTopImage(Context context, String title, String message, Drawable topImage, AhaDialog.AhaDialogListener listener) {
        return AhaDialog.createDialog(title, message, context.getString(R.string.ok), false, topImage, listener);
    }

    /**
     * Asks whether to activate on this device a card that is bound to another one: "Activate"
     * continues, "Cancel" cancels.
     */
    public static AhaDialog showCardOnAnotherDeviceDialog(Activity activity, @StringRes int message, final CardOnAnotherDeviceDialogListener listener) {
        final String cancel = activity.getString(R.string.cancel);
        final String activate = activity.getString(R.string.activate);
        List<String> buttons = new ArrayList<>();
        buttons.add(cancel);
        buttons.add(activate);
        return AhaDialog.createDialog(activity.getString(R.string.attention), activity.getString(message), buttons, false, btnTitle -> {
            if (btnTitle.equals(activate)) {
                listener.onClickedContinue();
            } else if (btnTitle.equals(cancel)) {
                listener.onClickedCancel();
            }
        });
    }

    /**
     * Tells that the card has no picture yet: "Upload" goes on to add one, "Cancel" cancels.
     */
    public static AhaDialog showImageMissingDialog(Activity activity, final ImageMissingDialogListener listener) {
        final String cancel = activity.getString(R.string.cancel);
        final String upload = activity.getString(R.string.vvv_activation_manual_image_upload);
        List<String> buttons = new ArrayList<>();
        buttons.add(cancel);
        buttons.add(upload);
        return AhaDialog.createDialog(activity.getString(R.string.vvv_activation_manual_image_title),
                activity.getString(R.string.no_image_for_card_available), buttons, false, btnTitle -> {
                    if (btnTitle.equals(upload)) {
                        listener.onClickedAddImage();
                    } else if (btnTitle.equals(cancel)) {
                        listener.onClickedCancel();
                    }
                });
    }

    public interface CardOnAnotherDeviceDialogListener {
        void onClickedContinue();

        void onClickedCancel();
    }

    public interface ImageMissingDialogListener {
        void onClickedAddImage();

        void onClickedCancel();
    }
}
