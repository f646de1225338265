/*
 * Shows a teaser page with a text label, with its card type exposed through getType. newInstance
 * stores the type and text in both fields and arguments, onCreate reads the arguments back, and
 * onResume writes the text into the label each time the page resumes. The view binding is kept and
 * released in onDestroyView.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

public final class WalletCardTeaserFragment extends Fragment {

    private static final String ARG_CARD_TYPE = "arg_card_type";
    private static final String ARG_TEASER_TEXT = "arg_teaser_text";

    /**
     * Defaults to 1 when no type was supplied.
     */
    private int cardType = 1;
    private String teaserText;
    @BindView(R.id.tv_add_card_label)
    protected TextView addCardOut;
    private Unbinder unbinder;

    /**
     * Returns a new instance of this fragment.
     */
    public static WalletCardTeaserFragment newInstance(int cardType, String text) {
        WalletCardTeaserFragment fragment = new WalletCardTeaserFragment();
        // Type and text are held in fields and in arguments, so a rebuilt instance restores them.
        fragment.cardType = cardType;
        fragment.teaserText = text;
        Bundle args = new Bundle();
        args.putInt(ARG_CARD_TYPE, cardType);
        args.putString(ARG_TEASER_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key keeps the current field value as the default.
            cardType = args.getInt(ARG_CARD_TYPE, cardType);
            teaserText = args.getString(ARG_TEASER_TEXT, teaserText);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_card_teaser, container, false);
        // The Unbinder is kept so the bound label can be released when the view is destroyed.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second onDestroyView without a new onCreateView do
        // nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Sets the teaser text into the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the label always shows the stored text; null text leaves it
        // empty.
        addCardOut.setText(teaserText);
    }

    public int getType() {
        return cardType;
    }
}
