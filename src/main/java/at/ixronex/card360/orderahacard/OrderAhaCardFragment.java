/*
 * Shows the order form and passes user actions to a presenter. newInstance stores the card number,
 * birthday and the two need flags in fields. onCreateView binds the views, embeds a teaser header,
 * sets up the toolbar and configures the form from those flags. The text watchers and the privacy
 * checkbox each call checkInputAndHandleOrderButton, which decides whether the order button is
 * enabled. The presenter is attached in onResume and detached in onPause, so its results reach the
 * fragment only while it is resumed.
 */
package at.ixronex.card360.orderahacard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.dialog.AhaDialog;
import at.ixronex.card360.fragments.teaser.TeaserFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

public class OrderAhaCardFragment extends Fragment implements OrderAhaCardContract.View {

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.progress)
    protected View progress;
    @BindView(R.id.input_mail)
    protected TextView mailInput;
    @BindView(R.id.input_phone)
    protected TextView phoneInput;
    @BindView(R.id.check_privacy)
    protected CheckBox privacyCheck;
    @BindView(R.id.out_privacy)
    protected TextView privacyOut;
    @BindView(R.id.action_order)
    protected TextView orderAction;
    @BindView(R.id.out_info)
    protected TextView infoOut;

    /**
     * Created together with the fragment and kept for its whole lifetime; it holds a view
     * reference only between onResume and onPause.
     */
    private final OrderAhaCardContract.Presenter presenter = OrderAhaCardPresenter.newInstance();

    /**
     * Header teaser shown in R.id.container_header; all three listener callbacks are empty, so
     * header interactions do nothing on this screen.
     */
    private final TeaserFragment teaserFragment = TeaserFragment.newInstance(1, new TeaserFragment.HeaderInteractionListener() {
        @Override
        public void onProceedToLogin(int tabPosition) {
            // not needed here
        }

        @Override
        public void onOpenUserExperience() {
            // not needed here
        }

        @Override
        public void onGoToRewards() {
            // not needed here
        }
    });

    /**
     * Set only by newInstance. They decide which inputs are shown and validated, and which values
     * are sent with the order.
     */
    private boolean needsPhone;
    private boolean needsMail;
    private String cardNumber;
    private String birthday;

    public static OrderAhaCardFragment newInstance(String cardNumber, String birthday, boolean needsPhone, boolean needsMail) {
        OrderAhaCardFragment fragment = new OrderAhaCardFragment();

        fragment.cardNumber = cardNumber;
        fragment.birthday = birthday;
        fragment.needsPhone = needsPhone;
        fragment.needsMail = needsMail;

        return fragment;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.fragment_order_aha_card, container, false);
        // Binding must come before setupToolbar and setupViews, because both of them use the bound
        // views.
        ButterKnife.bind(this, root);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_header, teaserFragment)
                .commit();

        setupToolbar();
        setupViews();

        return root;
    }

    private void setupToolbar() {
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; with any
        // other host, no title is set.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.order_aha_card_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu cancel item goes through the presenter just like the cancel button, and
        // finishes the activity only if a view is attached.
        if (item.getItemId() == R.id.action_cancel) {
            presenter.handleCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the presenter drops the view in onPause, an order result that arrives while
        // paused is ignored and the progress indicator stays as it was.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.dropView();
    }

    private void setupViews() {
        // The order button starts disabled; only checkInputAndHandleOrderButton can enable it.
        setOrderEnabled(false);

        infoOut.setVisibility(android.view.View.VISIBLE);
        // Picks one of four messages. Both flags true gives the both-missing text, only mail or
        // only phone true gives that field's text, and neither gives the complete text.
        if (needsMail && needsPhone) {
            infoOut.setText(getString(R.string.order_aha_card_info_both_missing));
        } else if (needsMail) {
            infoOut.setText(getString(R.string.order_aha_card_info_mail_missing));
        } else if (needsPhone) {
            infoOut.setText(getString(R.string.order_aha_card_info_tel_missing));
        } else {
            infoOut.setText(getString(R.string.order_aha_card_info_complete));
        }

        // Hidden inputs get no watcher below, and they are skipped by validation and by
        // onClickedOrder.
        mailInput.setVisibility(needsMail ? android.view.View.VISIBLE : android.view.View.GONE);
        phoneInput.setVisibility(needsPhone ? android.view.View.VISIBLE : android.view.View.GONE);

        if (needsMail) {
            mailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not needed
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Mail is checked on every change: clearing it shows an error and any
                    // character clears the error. No format check is made.
                    if (s.toString().isEmpty()) {
                        mailInput.setError(getString(R.string.order_aha_mail_missing));
                    } else {
                        mailInput.setError(null);
                    }
                    checkInputAndHandleOrderButton();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // not needed
                }
            });
        }

        if (needsPhone) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not needed
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not needed
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Phone is checked after each edit by the same empty or non-empty rule as
                    // mail.
                    if (s.toString().isEmpty()) {
                        phoneInput.setError(getString(R.string.order_aha_phone_missing));
                    } else {
                        phoneInput.setError(null);
                    }
                    checkInputAndHandleOrderButton();
                }
            });
        }
    }

    @Override
    public void showOrderGeneralError(Integer errorCode) {
        // The error code is passed as the format argument of the default error string.
        Toast.makeText(getContext(), getString(R.string.order_aha_card_error_default, errorCode), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        progress.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(android.view.View.GONE);
    }

    @Override
    public void showDialogWithFurtherInformation() {
        // Shown after a successful order; its button closes the activity through finish.
        AhaDialog aahDialog = AhaDialog.createDialog(
                getString(R.string.order_aha_card_dialog_title),
                getString(R.string.order_aha_card_dialog_description),
                getString(R.string.order_aha_card_dialog_ok),
                false,
                null,
                new AhaDialog.AhaDialogListener() {
                    @Override
                    public void onBtnClicked(String name) {
                        finish();
                    }
                });
        aahDialog.show(getChildFragmentManager(), "InfoDialog");
    }

    @Override
    public void finish() {
        // getActivity returns null once the fragment is detached, and in that case nothing
        // happens.
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    @OnClick(R.id.action_cancel)
    protected void onClickedCancel() {
        presenter.handleCancel();
    }

    @OnClick(R.id.action_order)
    protected void onClickedOrder() {
        // A hidden field is sent as null rather than as the text of the hidden input.
        String mail = needsMail ? mailInput.getText().toString() : null;
        String phone = needsPhone ? phoneInput.getText().toString() : null;
        presenter.handleOrderCard(cardNumber, birthday, mail, phone);
    }

    @OnCheckedChanged(R.id.check_privacy)
    protected void onPrivacyCheckChanged(boolean checked) {
        checkInputAndHandleOrderButton();
    }

    /**
     * Example: with needsMail true, needsPhone false, the box checked and mail "a", the button is
     * enabled. Clearing the mail disables it, and unchecking the box disables it whatever the
     * text.
     */
    private void checkInputAndHandleOrderButton() {
        // check if the checkbox is checked
        if (!privacyCheck.isChecked()) {
            setOrderEnabled(false);
            return;
        }

        // check if required fields are filled
        if ((needsMail && mailInput.getText().toString().isEmpty()) ||
                (needsPhone && phoneInput.getText().toString().isEmpty())) {
            setOrderEnabled(false);
            return;
        }

        setOrderEnabled(true);
    }

    private void setOrderEnabled(boolean b) {
        orderAction.setEnabled(b);
        // Enabling also swaps the background between the light blue drawable (enabled) and the
        // light gray one (disabled), using the fragment's current context.
        orderAction.setBackground(ContextCompat.getDrawable(getContext(), b ? R.drawable.bg_button_light_blue : R.drawable.bg_button_light_gray));
    }
}
