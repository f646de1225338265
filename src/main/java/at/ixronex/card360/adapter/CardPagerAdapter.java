/*
 * setData rebuilds the whole page list from card ids. For a user who is logged out or not over 24,
 * SLF cards become VVV pages appended in input order, and other cards become card pages inserted
 * at the front, so they appear in reverse input order. For a logged-in user over 24 no card pages
 * are built. Teaser pages may then be appended or prepended before the pager is told to redraw.
 * getItemPosition reports every page as gone, so each setData replaces all pages.
 */
package at.ixronex.card360.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.fragments.WalletCardFragment;
import at.ixronex.card360.fragments.WalletCardTeaserFragment;
import at.ixronex.card360.fragments.WalletVVVCardFragment;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.util.AppUser;

import java.util.ArrayList;
import java.util.List;

public final class CardPagerAdapter extends FragmentStatePagerAdapter {
    private static final int TEASER_ITEM = 1;
    private static final int VVV_TICKET_ITEM = 1;

    private List<CardId> data = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private final CardDeleteListener cardDeleteListener;

    private boolean shouldAddTeaserItemForSize;
    private boolean shouldAddVVVTicketItemForSize;

    public CardPagerAdapter(final FragmentManager fm, final CardDeleteListener cardDeleteListener) {
        super(fm);
        this.cardDeleteListener = cardDeleteListener;
    }

    public void setData(final List<CardId> data) {
        this.data.clear();
        this.data.addAll(data);

        fragments.clear();

        // Stays true only when no non-SLF card was seen, which includes the case where the card
        // loop is skipped entirely.
        boolean anonymous = true;
        int vvvCards = 0;
        // Example, logged out with cards [A(SLF), B, C]: A is appended, B inserted at 0, then C at
        // 0, giving [C, B, VVV A].
        if (!AppUser.isLoggedIn() || !AppUser.getInstance().getLoggedUser().isOver24()) {
            for (int i = 0; i < this.data.size(); i++) {
                if (this.data.get(i).type().equalsIgnoreCase(CardType.SLF.name())) {
                    this.fragments.add(WalletVVVCardFragment.newInstance(this.data.get(i), cardDeleteListener));
                    vvvCards++;
                } else {
                    this.fragments.add(0, WalletCardFragment.newInstance(this.data.get(i), cardDeleteListener));
                    anonymous = false;
                }
            }
        }

        // With fewer than four SLF cards an add-SLF teaser of type 2 goes last; three SLF cards
        // get the teaser, four do not. When the loop is skipped vvvCards stays 0, so the teaser is
        // always added.
        if(vvvCards < 4){
            this.fragments.add(WalletCardTeaserFragment.newInstance(2, Card360Application.getInstance().getString(R.string.wallet_sl_plus_add)));
        }

        // For a logged-out user with no regular cards, an add-card teaser of type 1 goes first, so
        // [VVV A] becomes [add card, VVV A, SLF teaser].
        if (!AppUser.isLoggedIn() && anonymous) {
            // user is logged out, add add_card view as first element
            this.fragments.add(0, WalletCardTeaserFragment.newInstance(1, Card360Application.getInstance().getString(R.string.add_card_label)));
            this.shouldAddTeaserItemForSize = true;
        }

        this.shouldAddVVVTicketItemForSize = true;

        // force to re-draw
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged, which
     * the wholesale rebuild in setData relies on.
     */
    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    /**
     * Callback handed to each card page for delete and logout actions on a given card.
     */
    public interface CardDeleteListener {
        void onDeleteCard(final CardId cardId);

        void onLogout(final CardId cardId);
    }
}
