/*
 * Shows a paged RecyclerView list of quests or of rewards, depending on which fragment built the
 * adapter, and adds one trailing status row while a page is loading or has failed. getItemViewType
 * picks the row kind (status, special-event quest, or plain body), onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes each row to one bind method per kind. The body
 * binder checks the fragment's class again to cast each item to Quest or Reward. Button taps go
 * out through a single listener set by setOnItemButtonClickAdapterListener. setNetworkState keeps
 * the stored state and the RecyclerView's view of the status row in step.
 */
package at.ixronex.card360.adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.fragments.QuestsFragment;
import at.ixronex.card360.fragments.RewardsFragment;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.models.User;
import at.ixronex.card360.pagination.base.DiffCallback;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.Status;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

/**
 * T is cast to Quest or Reward during binding, so the paged list must hold Quest items when built
 * with a QuestsFragment and Reward items when built with a RewardsFragment; any other item type
 * throws ClassCastException on bind.
 */
public class RewardsAndQuestsAdapter<T> extends PagedListAdapter<T, RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; an
     * unrecognised id falls back to the body layout.
     */
    private static final int TYPE_BODY = 1;
    private static final int TYPE_EVENT = 2;
    private static final int TYPE_NETWORK_STATE = 3;

    /**
     * Current paging load state; null or LOADED means no status row. It should change only through
     * setNetworkState, because that method also sends the matching insert, remove or change
     * notification.
     */
    private NetworkState networkState;
    private OnItemButtonClickAdapterListener onItemButtonClickAdapterListener;
    /**
     * Decides how items are read (QuestsFragment means Quest, otherwise Reward) and supplies the
     * Context for string formatting; binding calls fragment.getContext() without a null check.
     */
    private final Fragment fragment;
    /**
     * Bundle keys under which the event button hands over the event's quest list and title to
     * onEventClick.
     */
    private static final String QUESTS_LIST = "quests_list";
    private static final String EVENT_TITLE = "event_title";

    /**
     * Both constructors use a DiffCallback to compare paged items; accepting only these two
     * fragment types keeps the Quest/Reward casts in line with the fragment checks.
     */
    public RewardsAndQuestsAdapter(RewardsFragment fragment) {
        super(new DiffCallback());
        this.fragment = fragment;
    }

    public RewardsAndQuestsAdapter(QuestsFragment fragment) {
            super(new DiffCallback());
            this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; TYPE_BODY and any unknown value share the
        // reward/quest layout.
        switch (viewType) {
            case TYPE_NETWORK_STATE:
                return new ViewHolderNetworkState(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_state, parent, false));
            case TYPE_EVENT:
                return new ViewHolderEvent(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false));
            case TYPE_BODY:
            default:
                return new ViewHolderRewardAndQuest(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_or_quest, parent, false));
        }
    }

    /**
     * True for any non-null state other than LOADED, such as running or failed; getItemCount then
     * counts one extra row, placed at the last position.
     */
    private boolean hasExtraRow() {
        return networkState != null && networkState != NetworkState.LOADED;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The logged-in user is read once per bind and captured by the button listener, so a login
        // after binding is not seen until the row is bound again.
        int viewType = getItemViewType(position);
        User user = AppUser.getInstance().getLoggedUser();

        if (viewType == TYPE_BODY) bindViewHolderRewardOrQuest(viewHolder, position, user);
        else if (viewType == TYPE_EVENT) bindViewHolderEvent(viewHolder, position, user);
        else if (viewType == TYPE_NETWORK_STATE) bindViewHolderNetworkState(viewHolder);
    }

    private void bindViewHolderRewardOrQuest(RecyclerView.ViewHolder viewHolder, int position, User user) {
        ViewHolderRewardAndQuest viewHolderRewardOrQuest = (ViewHolderRewardAndQuest) viewHolder;

        if (fragment instanceof QuestsFragment) {
            Quest quest = (Quest) getItem(position);
            if (quest != null) {
                viewHolderRewardOrQuest.btnIWantIt.setText(R.string.quest_button_text);
                // Quest types 1, 2 and 3 each set a badge background and a type label; any other
                // value sets neither.
                switch (quest.getQuestType()) {
                    case 1:
                        viewHolderRewardOrQuest.llBadge.setBackgroundResource(R.drawable.badge_orange);
                        viewHolderRewardOrQuest.ctvbsbTypeName.setText(R.string.go_and_make);
                        break;
                    case 2:
                        viewHolderRewardOrQuest.llBadge.setBackgroundResource(R.drawable.badge_yellow);
                        viewHolderRewardOrQuest.ctvbsbTypeName.setText(R.string.continuous);
                        break;
                    case 3:
                        viewHolderRewardOrQuest.llBadge.setBackgroundResource(R.drawable.badge_green);
                        viewHolderRewardOrQuest.ctvbsbTypeName.setText(R.string.online);
                        break;
                }

                // Picks the most specific age text: ageFrom 16 and ageTo 25 use user_age_from_to
                // with both values; only ageFrom 16 uses user_age_from; zero or negative bounds
                // count as absent, and with neither bound any_user_age is shown.
                if (quest.getAgeFrom() > 0 && quest.getAgeTo() > 0)
                    viewHolderRewardOrQuest.tvAgeLimit.setText(fragment.getContext().getString(R.string.user_age_from_to, quest.getAgeFrom(), quest.getAgeTo()));
                else if (quest.getAgeFrom() > 0)
                    viewHolderRewardOrQuest.tvAgeLimit.setText(fragment.getContext().getString(R.string.user_age_from, quest.getAgeFrom()));
                else if (quest.getAgeTo() > 0)
                    viewHolderRewardOrQuest.tvAgeLimit.setText(fragment.getContext().getString(R.string.user_age_to, quest.getAgeTo()));
                else
                    viewHolderRewardOrQuest.tvAgeLimit.setText(fragment.getContext().getString(R.string.any_user_age));

                viewHolderRewardOrQuest.tvPoints.setText(String.valueOf(quest.getNrPoints()));
                viewHolderRewardOrQuest.tvTitle.setText(String.valueOf(quest.getTitle()));
                viewHolderRewardOrQuest.tvOrganisation.setText(quest.getOrganization().getTitle());
                // Place is hidden when null or empty and made visible again otherwise, because a
                // recycled row may still carry the hidden state.
                if (quest.getPlace() == null || quest.getPlace().isEmpty())
                    viewHolderRewardOrQuest.tvPlace.setVisibility(View.GONE);
                else {
                    viewHolderRewardOrQuest.tvPlace.setVisibility(View.VISIBLE);
                    viewHolderRewardOrQuest.tvPlace.setText(quest.getPlace());
                }
                // An empty start or end date string means the quest has no time limits; a date
                // line is built only when both are present.
                if (quest.getStartDate().isEmpty() || quest.getEndDate().isEmpty())
                    viewHolderRewardOrQuest.tvDate.setText(R.string.quests_no_time_limits);
                else {
                    // Continuous quests (type 2) compare the parsed start with the current time:
                    // once started they show quest_launched, before that only the start day as
                    // dd.MM.yyyy. Other types fill both placeholders of begin, first the start day
                    // as dd.MM.yyyy and then the start time as HH:mm.
                    if (quest.getQuestType() == 2) {
                        Date startDate = DateHelper.getDateObjectFromString(quest.getStartDate());
                        Date now = new Date();
                        if (now.after(startDate))
                            viewHolderRewardOrQuest.tvDate.setText(fragment.getContext().getString(R.string.quest_launched));
                        else
                            viewHolderRewardOrQuest.tvDate.setText(fragment.getContext().getString(R.string.begin_no_time, DateHelper.getFormattedDate(quest.getStartDate(), "dd.MM.yyyy")));
                    } else {
                        viewHolderRewardOrQuest.tvDate.setText(fragment.getContext().getString(
                                R.string.begin,
                                DateHelper.getFormattedDate(quest.getStartDate(), "dd.MM.yyyy"),
                                DateHelper.getFormattedDate(quest.getStartDate(), "HH:mm")));
                    }
                }
            }
        } else {
            Reward reward = (Reward) getItem(position);
            // A null item (a paged placeholder that is not loaded yet) returns here, so no font or
            // click listener is set for that reward row.
            if (reward == null) return;
            // Type 1 shows stock as remaining against overall stock; type 2 makes the date line
            // visible and shows the lottery drawing day and time.
            switch (reward.getRewardType()) {
                case 1:
                    viewHolderRewardOrQuest.llBadge.setBackgroundResource(R.drawable.badge_lightblue);
                    viewHolderRewardOrQuest.tvDate.setText(fragment.getContext().getString(R.string.reward_stock, reward.getStock(), reward.getStockOverall()));
                    break;
                case 2:
                    viewHolderRewardOrQuest.llBadge.setBackgroundResource(R.drawable.badge_purple);
                    viewHolderRewardOrQuest.tvDate.setVisibility(View.VISIBLE);
                    viewHolderRewardOrQuest.tvDate.setText(fragment.getString(R.string.reward_date, DateHelper.getFormattedDate(reward.getLotteryDrawingDate(), "dd.MM.yyyy"), DateHelper.getFormattedDate(reward.getLotteryDrawingDate(), "HH:mm")));
                    break;
            }
            viewHolderRewardOrQuest.btnIWantIt.setText(R.string.reward_button_claim_text);
            // A positive age restriction is shown as a number; zero or less uses the no-limit
            // text.
            if (reward.getAgerestriction() > 0)
                viewHolderRewardOrQuest.tvAgeLimit.setText(fragment.getContext().getString(R.string.reward_age_limit, reward.getAgerestriction()));
            else
                viewHolderRewardOrQuest.tvAgeLimit.setText(R.string.reward_on_age_limit);
            // Rewards show no type label and no place line.
            viewHolderRewardOrQuest.ctvbsbTypeName.setVisibility(View.GONE);
            viewHolderRewardOrQuest.tvPoints.setText(String.valueOf(reward.getPointsRequired()));
            viewHolderRewardOrQuest.tvTitle.setText(String.valueOf(reward.getTitle()));
            // Sponsor visibility is set both ways so a recycled row does not keep the previous
            // item's state.
            if (reward.getSponsor() != null) {
                viewHolderRewardOrQuest.tvOrganisation.setVisibility(View.VISIBLE);
                viewHolderRewardOrQuest.tvOrganisation.setText(reward.getSponsor().getName());
            } else {
                viewHolderRewardOrQuest.tvOrganisation.setVisibility(View.GONE);
            }
            viewHolderRewardOrQuest.tvPlace.setVisibility(View.GONE);
        }

        // The bold font is created from assets on every bind; setting the click listener replaces
        // any listener left on the recycled button.
        viewHolderRewardOrQuest.btnIWantIt.setTypeface(Typeface.createFromAsset(viewHolderRewardOrQuest.itemView.getContext().getAssets(), "fonts/BloggerSans-Bold.ttf"));
        // The listener uses the position and user captured at bind time and does nothing until a
        // listener is registered. Quests pass their detail link, title and id to onClickIWill and
        // rewards pass null for the id, whether or not a user is logged in. onProceedToLogin(1) is
        // called only for a null user when the fragment is neither type.
        viewHolderRewardOrQuest.btnIWantIt.setOnClickListener(v -> {
            if (onItemButtonClickAdapterListener == null) return;
            if (user == null) {
                if (fragment instanceof QuestsFragment) {
                    Quest item = (Quest) getItem(position);
                    onItemButtonClickAdapterListener.onClickIWill(item.getDetailLink(), item.getTitle(), item.getId(), false);
                } else if (fragment instanceof RewardsFragment) {
                    Reward item = (Reward) getItem(position);
                    onItemButtonClickAdapterListener.onClickIWill(item.getDetailLink(), item.getTitle(), null, false);
                }
                else
                    onItemButtonClickAdapterListener.onProceedToLogin(1);
            } else {
                if (fragment instanceof QuestsFragment) {
                    Quest item = (Quest) getItem(position);
                    onItemButtonClickAdapterListener.onClickIWill(item.getDetailLink(), item.getTitle(), item.getId(), false);
                } else if (fragment instanceof RewardsFragment) {
                    Reward item = (Reward) getItem(position);
                    onItemButtonClickAdapterListener.onClickIWill(item.getDetailLink(), item.getTitle(), null, false);
                }
            }
        });
    }

    /**
     * Event rows come only from checkIsEventType, which requires a non-null quest marked as a
     * special event, so item is used here without a null check.
     */
    private void bindViewHolderEvent(RecyclerView.ViewHolder viewHolder, int position, User user) {
        ViewHolderEvent viewHolderEvent = (ViewHolderEvent) viewHolder;
        Quest item = (Quest) getItem(position);

        // Picasso scales the image to the ImageView's size and crops the overflow from the centre.
        Picasso.get().load(item.getImageUrl()).fit().centerCrop().into(viewHolderEvent.ivEventImage);
        viewHolderEvent.tvTitle.setText(item.getTitle());
        // The date line is the bis_ text, a space, and the end day as dd.MM.yyyy.
        viewHolderEvent.tvDate.setText(fragment.getContext().getString(R.string.bis_) + " " + DateHelper.getFormattedDate(item.getEndDate(), "dd.MM.yyyy"));
        viewHolderEvent.tvInformation.setText(item.getPlace());

        viewHolderEvent.btnShowAllOpenedEvents.setTypeface(Typeface.createFromAsset(viewHolderEvent.itemView.getContext().getAssets(), "fonts/BloggerSans-Bold.ttf"));
        // On tap the event's sub-quests go into the Bundle as a Serializable ArrayList together
        // with the title; getEventQuests must return an ArrayList, otherwise the cast throws.
        viewHolderEvent.btnShowAllOpenedEvents.setOnClickListener(v -> {
            ArrayList<Quest> quests = (ArrayList<Quest>) item.getEventQuests();
            Bundle args = new Bundle();
            args.putSerializable(QUESTS_LIST, quests);
            args.putSerializable(EVENT_TITLE, item.getTitle());
            onItemButtonClickAdapterListener.onEventClick(args);
        });
    }

    /**
     * Reached only when hasExtraRow is true, so networkState is non-null here. Retry is visible
     * only for FAILED and the spinner only for RUNNING; any other status hides both.
     */
    private void bindViewHolderNetworkState(RecyclerView.ViewHolder viewHolder) {
        ViewHolderNetworkState viewHolderNetworkState = (ViewHolderNetworkState) viewHolder;
        viewHolderNetworkState.btnRetry.setVisibility(networkState.getStatus() == Status.FAILED ? View.VISIBLE : View.GONE);
        viewHolderNetworkState.loadingProgressBar.setVisibility(networkState.getStatus() == Status.RUNNING ? View.VISIBLE : View.GONE);

        viewHolderNetworkState.btnRetry.setOnClickListener(v -> onItemButtonClickAdapterListener.onButtonClickRetryingPagingList());
    }

    @Override
    public int getItemCount() {
        // For example, 20 items with a running state give 21 rows, and row 20 is the status row.
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_BODY;

        // The status row is checked first because its position has no backing item;
        // checkIsEventType also bounds the position by the real item count.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_NETWORK_STATE;
        }
        if (fragment instanceof QuestsFragment) {
            if (checkIsEventType(position))
                viewType = TYPE_EVENT;
        }
        return viewType;
    }

    /**
     * Uses super.getItemCount so the bound covers only real items and leaves out the status row;
     * null placeholders count as non-event rows.
     */
    private boolean checkIsEventType(int position) {
        boolean isEventType = false;

        if (fragment != null) {
            if (fragment instanceof QuestsFragment) {
                if (position >= 0 && position < super.getItemCount()) {
                    Quest quest = (Quest) getItem(position);
                    isEventType = quest != null && quest.isSpecialEvent();
                }
            }
        }
        return isEventType;
    }

    public void setNetworkState(NetworkState newNetworkState) {
        // While the current list is null or empty the new state is not stored at all, so no status
        // row is shown and the old state stays.
        if (getCurrentList() != null) {
            if (getCurrentList().size() != 0) {
                NetworkState previousState = networkState;
                boolean previous = hasExtraRow();
                networkState = newNetworkState;
                boolean next = hasExtraRow();
                // If the row appears or disappears, its index is super.getItemCount, just after
                // the last real item: with 20 items, going from LOADED to RUNNING inserts at 20.
                // If the row stays but the state object differs, for example RUNNING to FAILED,
                // the last row is rebound to swap the spinner for retry.
                if (previous != next) {
                    if (previous) {
                        notifyItemRemoved(super.getItemCount());
                    } else {
                        notifyItemInserted(super.getItemCount());
                    }
                } else if (next && previousState != newNetworkState) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        }

    }

    /**
     * Holds the retry button and progress bar of the status row, looked up once when the holder is
     * created.
     */
    public static class ViewHolderNetworkState extends RecyclerView.ViewHolder {
        ImageButton btnRetry;
        ProgressBar loadingProgressBar;

        ViewHolderNetworkState(View itemView) {
            super(itemView);
            btnRetry = itemView.findViewById(R.id.btn_retry);
            loadingProgressBar = itemView.findViewById(R.id.pb_loading);
        }
    }

    /**
     * Caches the event row's image, title, date, place text and button so binding avoids repeated
     * view lookups.
     */
    public static class ViewHolderEvent extends RecyclerView.ViewHolder {
        ImageView ivEventImage;
        TextView tvTitle;
        TextView tvDate;
        TextView tvInformation;
        Button btnShowAllOpenedEvents;

        ViewHolderEvent(View view) {
            super(view);
            ivEventImage = view.findViewById(R.id.iv_event_image);
            tvTitle = view.findViewById(R.id.tv_title);
            tvDate = view.findViewById(R.id.tv_date);
            tvInformation = view.findViewById(R.id.tv_information);
            btnShowAllOpenedEvents = view.findViewById(R.id.btn_show_all_opened_quests);
        }
    }

    /**
     * Caches the body row's views; ctvbsbTypeName is the view with id tv_blue_label, used for the
     * quest type label.
     */
    public static class ViewHolderRewardAndQuest extends RecyclerView.ViewHolder {
        LinearLayout llBadge;
        CustomTextViewBloggerSansBold tvPoints;
        CustomTextViewBloggerSansBold tvTitle;
        CustomTextViewRegular tvDate;
        CustomTextViewRegular tvAgeLimit;
        Button btnIWantIt;
        CustomTextViewRegular tvPlace;
        CustomTextViewRegular tvOrganisation;
        CustomTextViewBloggerSansBold ctvbsbTypeName;

        ViewHolderRewardAndQuest(View view) {
            super(view);
            llBadge = view.findViewById(R.id.ll_badge);
            tvPoints = view.findViewById(R.id.tv_points);
            tvTitle = view.findViewById(R.id.tv_title);
            tvDate = view.findViewById(R.id.tv_date);
            tvAgeLimit = view.findViewById(R.id.tv_age_limit);
            btnIWantIt = view.findViewById(R.id.btn_i_want_it);
            tvPlace = view.findViewById(R.id.tv_place);
            tvOrganisation = view.findViewById(R.id.tv_organisation);
            ctvbsbTypeName = view.findViewById(R.id.tv_blue_label);
        }
    }

    /**
     * One listener serves every row; only the body button checks it for null before calling it.
     */
    public void setOnItemButtonClickAdapterListener(OnItemButtonClickAdapterListener listener) {
        onItemButtonClickAdapterListener = listener;
    }

    /**
     * Callbacks from row buttons to the hosting screen: retry for the status row, onClickIWill
     * with detail link, title, quest id (null for rewards) and false, onProceedToLogin with 1, and
     * onEventClick with the Bundle keyed by QUESTS_LIST and EVENT_TITLE.
     */
    public interface OnItemButtonClickAdapterListener {
        void onButtonClickRetryingPagingList();

        void onClickIWill(String quest, String questName, Integer id, boolean type);

        void onProceedToLogin(int type);

        void onEventClick(Bundle args);
    }
}
