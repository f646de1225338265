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

public final class WalletCardTeaserFragment extends Fragment {

    /**
     * Keeps the value 1 unless set through newInstance.
     */
    private int cardType = 1;
    private String teaserText;
    @BindView(R.id.tv_add_card_label)
    protected TextView addCardOut;

    /**
     * Returns a new instance of this fragment.
     */
    public static WalletCardTeaserFragment newInstance(int cardType, String text) {
        WalletCardTeaserFragment fragment = new WalletCardTeaserFragment();
        // Type and text are held only in fields, not in arguments. An instance rebuilt without
        // newInstance has type 1 and null text.
        fragment.cardType = cardType;
        fragment.teaserText = text;
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_card_teaser, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Sets the teaser text into the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The text is set on every resume. A null text leaves the label empty.
        addCardOut.setText(teaserText);
    }

    public int getType() {
        return cardType;
    }
}
