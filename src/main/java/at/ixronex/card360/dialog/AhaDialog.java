/*
 * Shows a modal message with a title, a description whose phone numbers become links, an optional
 * top image and a row of buttons, and reports the user's choice to a listener. A caller builds it
 * with one of the createDialog factories, which fill private fields directly instead of fragment
 * arguments. onCreateView then binds the layout views and fills them from those fields, and
 * onStart sizes the window and applies the cancelable flag. A button click passes that button's
 * text to the listener, while cancelling with back or an outside touch passes an empty string.
 */
package at.ixronex.card360.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import at.ixronex.card360.R;
import at.ixronex.card360.util.CustomTextViewRegular;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class AhaDialog extends DialogFragment {
    private static final String TAG = "AhaDialog";
    //views
    @BindView(R.id.out_title)
    protected TextView titleOut;
    @BindView(R.id.out_description)
    protected TextView descriptionOut;
    @BindView(R.id.image)
    protected ImageView topImage;
    @BindView(R.id.container_btn)
    protected LinearLayout btnContainer;

    //data
    private String title;
    private String description;
    private Drawable topImageResource = null;
    /**
     * Filled only by the factories; each entry becomes one button, in the order given.
     */
    private final List<String> btnTexts = new ArrayList<>();
    private boolean isCancelable;

    private AhaDialogListener ahaDialogListener;

    public AhaDialog() {
    }

    /**
     * Copies every given text, so later changes to the caller's list do not reach the dialog; no
     * top image is shown.
     */
    public static AhaDialog createDialog(String title, String description, List<String> btnText, boolean isCancelable, AhaDialogListener ahaDialogListener) {
        AhaDialog dialog = new AhaDialog();
        dialog.title = title;
        dialog.description = description;
        dialog.btnTexts.addAll(btnText);
        dialog.isCancelable = isCancelable;
        dialog.ahaDialogListener = ahaDialogListener;
        return dialog;
    }

    /**
     * Variant with exactly one button and a top image; a null drawable hides the image view.
     */
    public static AhaDialog createDialog(String title, String description, String btnText, boolean isCancelable, Drawable topImageResource, AhaDialogListener ahaDialogListener) {
        AhaDialog dialog = new AhaDialog();
        dialog.title = title;
        dialog.description = description;
        dialog.btnTexts.add(btnText);
        dialog.isCancelable = isCancelable;
        dialog.ahaDialogListener = ahaDialogListener;
        dialog.topImageResource = topImageResource;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only createDialog sets the texts, buttons and listener, so a dialog that the system
        // rebuilt would stay blank and could not be closed: it closes instead.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_aha, container, false);
        // Binding must come first: setupDialog and setupBtnContainer write to the bound views,
        // which are null before this.
        ButterKnife.bind(this, view);
        setupDialog();
        setupBtnContainer();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here, before any content is attached, since requestFeature is
        // only accepted at that point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_aha_dialog));
        // The width is 80% of the screen width, cut to an int, so 1080 px gives 864 px; the height
        // follows the content.
        getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The one flag controls both the back button and touches outside the window.
        getDialog().setCancelable(isCancelable);
        getDialog().setCanceledOnTouchOutside(isCancelable);
    }

    private void setupDialog() {
        titleOut.setText(title);
        descriptionOut.setText(description);
        Linkify.addLinks(descriptionOut, Linkify.PHONE_NUMBERS);
        if (topImageResource != null) {
            topImage.setVisibility(View.VISIBLE);
            topImage.setImageDrawable(topImageResource);
        } else {
            topImage.setVisibility(View.GONE);
        }
    }

    private void setupBtnContainer() {
        for (int i = 0; i < btnTexts.size(); i++) {
            CustomTextViewRegular button = new CustomTextViewRegular(getContext());
            button.setText(btnTexts.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            if (i < btnTexts.size() - 1) {
                // A 1-pixel right margin on all but the last button leaves a thin gap between
                // neighbours.
                params.setMargins(0, 0, 1, 0);
            }
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setTextAppearance(R.style.Theme_Aha_Text_Normal_White);
            button.setBackgroundResource(R.drawable.bg_button_light_blue);
            button.setMaxLines(2);
            button.setOnClickListener((View v) -> {
                if (ahaDialogListener != null) {
                    // The listener gets the text shown on the clicked button, so two buttons with
                    // the same text cannot be told apart.
                    ahaDialogListener.onBtnClicked(((CustomTextViewRegular) v).getText().toString());
                }
                // This dismisses rather than cancels, so onCancel does not also report an empty
                // string for this click.
                dismiss();
            });
            btnContainer.addView(button);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (ahaDialogListener != null) {
            // An empty string stands for cancelling, as the interface documents.
            ahaDialogListener.onBtnClicked("");
        }
    }

    public interface AhaDialogListener {
        /**
         * @param btnTitle String - if empty, the dialog has been dismissed
         */
        void onBtnClicked(String btnTitle);
    }
}
