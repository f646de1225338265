/*
 * Turns one mixed list of rewards, quests and label objects into RecyclerView rows for either the
 * rewards screen or the quests screen. The row kind comes from the hosting fragment's class and
 * from each item's class or status. getItemViewType maps a position to a type constant,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills only the
 * row kinds that carry item data. Label rows stay static, except the month selector, which is
 * wired once when its holder is created. Clicks leave through the quest listener, the reward
 * listener (as a JSON bundle) and the month-change callback.
 */
package at.ixronex.card360.adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.fragments.MyQuestsFragment;
import at.ixronex.card360.fragments.MyRewardsFragment;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.models.MyQuestPassedLabel;
import at.ixronex.card360.models.NoOpenQuestLabel;
import at.ixronex.card360.models.NoRewardsLabel;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.QuestLabelDate;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.models.RewardRedeemedLabel;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.SelectMonthView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyRewardsAndMyQuestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Bundle key under which loadDetails stores the clicked reward serialized as JSON; a receiver
     * must read the entry with this same constant.
     */
    public static final String DETAILS_REWARD = "datails_reward";
    /**
     * Row type constants returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each value picks one layout, and RecyclerView only reuses a holder for
     * rows of the same type.
     */
    private static final int TYPE_REWARD_RECEIVED = 0;
    private static final int TYPE_REWARD_LABEL = 1;
    private static final int TYPE_REWARD_REDEEMED = 2;
    private static final int TYPE_QUEST = 3;
    private static final int TYPE_QUEST_CLOSED_LABEL = 4;
    private static final int TYPE_QUEST_LIST_ITEM = 5;
    private static final int TYPE_QUEST_LABEL_DATE = 6;
    private static final int TYPE_NO_QUEST_LABEL = 7;
    private static final int TYPE_REWARD_FROZEN = 8;
    private static final int TYPE_NO_REWARDS_LABEL = 9;
    /**
     * Static, so every adapter instance shares it: each new month-selector holder overwrites it,
     * and getSelectMonthView returns the last one created, or null before any such row exists.
     */
    private static SelectMonthView selectMonthView;
    private Fragment fragment;
    /**
     * Holds mixed item types; the constructor stores the caller's list itself, so changes made to
     * it must be followed by the matching notify call on this adapter.
     */
    private List<?> objects = new ArrayList();
    private QuestListener questListener;
    private RewardListener rewardListener;
    private DateChangeCallback dateCallback;

    /**
     * The reward listener and date callback start out null and come only from their setters; the
     * fragment decides which mapping getItemViewType uses and supplies the resources for colors
     * and strings.
     */
    public MyRewardsAndMyQuestsAdapter(Fragment fragment, List<?> objects, QuestListener questListener) {
        this.fragment = fragment;
        this.objects = objects;
        this.questListener = questListener;
    }

    public void setQuestListener(QuestListener questListener) {
        this.questListener = questListener;
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * Each branch inflates with attachToRoot false so that RecyclerView attaches the row itself.
     * The default branch serves TYPE_QUEST_LIST_ITEM and any unlisted value by inflating the
     * closed-quest layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_REWARD_RECEIVED:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_received_reward, parent, false);
                return new ViewHolderRewardReceived(view);
            case TYPE_REWARD_LABEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewards_resolved_label, parent, false);
                return new ViewHolderTypeRewardsLabel(view);
            case TYPE_REWARD_REDEEMED:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resolved_reward, parent, false);
                return new ViewHolderRewardsResolved(view);
            case TYPE_QUEST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_quest, parent, false);
                return new ViewHolderQuest(view);
            case TYPE_QUEST_CLOSED_LABEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_quests_closed_label, parent, false);
                return new ViewHolderQuestLabel(view);
            case TYPE_QUEST_LABEL_DATE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_quest_date_label, parent, false);
                // The date callback is read at this point and captured by the holder, so
                // setDateCallback has to run before this row is first created; a callback set
                // later does not reach holders that already exist.
                return new ViewHolderQuestLabelDate(view, fragment, dateCallback);
            case TYPE_NO_QUEST_LABEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_quests_label, parent, false);
                return new ViewHolderNoQuestLabel(view);
            case TYPE_REWARD_FROZEN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frozen_reward, parent, false);
                return new ViewHolderRewardFrozen(view);
            case TYPE_NO_REWARDS_LABEL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_rewards_label, parent, false);
                return new ViewHolderNoRewardsLabel(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_quest_close, parent, false);
                return new ViewHolderQuestListItem(view);
        }
    }

    /**
     * Only five row types are bound here; the empty-state labels, the redeemed and closed labels
     * and the month selector carry no per-position data, so rebinding them does nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_REWARD_RECEIVED:
                bindViewHolderRewardReceived(holder, position);
                break;
            case TYPE_REWARD_REDEEMED:
                bindViewHolderRewardsResolved(holder, position);
                break;
            case TYPE_QUEST:
                bindViewHolderQuest(holder, position);
                break;
            case TYPE_REWARD_FROZEN:
                bindViewHolderRewardFrozen(holder, position);
                break;
            case TYPE_QUEST_LIST_ITEM:
                bindViewHolderQuestListItem(holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * The hosting fragment decides the mapping. On the rewards screen a Reward with status 1
     * becomes frozen, status 3 becomes redeemed, and any other status, for example 2, becomes
     * received. On the quests screen an active Quest becomes a full quest row and an inactive one
     * a closed list item. Any object or fragment not matched falls through to
     * TYPE_REWARD_RECEIVED, and that row's binder then casts the item to Reward.
     */
    @Override
    public int getItemViewType(int position) {
        if (fragment instanceof MyRewardsFragment) {
            Object object = objects.get(position);
            if (object instanceof Reward) {
                Reward reward = (Reward) object;
                switch (reward.getStatus()) {
                    case 1:
                        return TYPE_REWARD_FROZEN;
                    case 3:
                        return TYPE_REWARD_REDEEMED;
                    default:
                        return TYPE_REWARD_RECEIVED;
                }
            } else if (object instanceof RewardRedeemedLabel) {
                return TYPE_REWARD_LABEL;
            } else if (object instanceof NoRewardsLabel) {
                return TYPE_NO_REWARDS_LABEL;
            }
        } else if (fragment instanceof MyQuestsFragment) {
            if (objects.get(position) instanceof QuestLabelDate) {
                return TYPE_QUEST_LABEL_DATE;
            } else if (objects.get(position) instanceof Quest) {
                if (((Quest) objects.get(position)).isActive()) {
                    return TYPE_QUEST;
                } else {
                    return TYPE_QUEST_LIST_ITEM;
                }
            } else if (objects.get(position) instanceof MyQuestPassedLabel) {
                return TYPE_QUEST_CLOSED_LABEL;
            } else if (objects.get(position) instanceof NoOpenQuestLabel) {
                return TYPE_NO_QUEST_LABEL;
            }
        }
        return TYPE_REWARD_RECEIVED;
    }

    public void setDateCallback(DateChangeCallback dateCallback) {
        this.dateCallback = dateCallback;
    }

    /**
     * Receives the previous and next clicks of the month selector in the date-label row; the
     * adapter keeps no month state of its own.
     */
    public interface DateChangeCallback {
        void onPreviousMonthClick();

        void onNextMonthClick();
    }

    /**
     * The label color and the button background both use the color resource id from
     * getColorForType. The expiry line comes from setValidityDate, and the watch button is the
     * only click target of this row. The button is made visible explicitly.
     */
    private void bindViewHolderRewardReceived(final RecyclerView.ViewHolder holder, final int position) {
        final Reward reward = (Reward) objects.get(position);
        ((ViewHolderRewardReceived) holder).tvReceivedLabel.setTextColor(fragment.getResources().getColor(reward.getColorForType()));
        ((ViewHolderRewardReceived) holder).tvReceivedTitle.setText(reward.getTitle());
        setValidityDate(reward, ((ViewHolderRewardReceived) holder).tvReceivedRewardExpiryDate);
        ((ViewHolderRewardReceived) holder).btnWatch.setBackgroundResource(reward.getColorForType());
        ((ViewHolderRewardReceived) holder).btnWatch.setVisibility(View.VISIBLE);
        loadDetails(((ViewHolderRewardReceived) holder).btnWatch, reward);
    }

    /**
     * Shows one of two expiry texts, or hides the view. Interval rewards format the receive date
     * together with the valid-days count, once as dd.MM.yyyy and once as HH:mm; other rewards show
     * a from–to period with a date and time for each end. A null or empty date needed by the
     * chosen mode hides the text. Both paths set visibility explicitly because holders are reused
     * across positions.
     */
    private void setValidityDate(Reward reward, TextView tvReceivedRewardExpiryDate) {
        if (reward.isIntervalDays()) {
            if (reward.getReceiveDate() == null || reward.getReceiveDate().isEmpty()) {
                tvReceivedRewardExpiryDate.setVisibility(View.GONE);
                return;
            }
            tvReceivedRewardExpiryDate.setVisibility(View.VISIBLE);
            tvReceivedRewardExpiryDate.setText(fragment.getString(R.string.my_rewards_date,
                    DateHelper.getFormattedDatePlusDays(reward.getReceiveDate(), "dd.MM.yyyy", reward.getValidDays()),
                    DateHelper.getFormattedDatePlusDays(reward.getReceiveDate(), "HH:mm", reward.getValidDays())));
        } else {
            // Both ends of the period are required; if either one is missing the line is hidden
            // rather than showing half a period.
            if (reward.getValidityFrom() == null || reward.getValidityFrom().isEmpty() || reward.getValidTo() == null || reward.getValidTo().isEmpty()) {
                tvReceivedRewardExpiryDate.setVisibility(View.GONE);
                return;
            }
            tvReceivedRewardExpiryDate.setVisibility(View.VISIBLE);
            tvReceivedRewardExpiryDate.setText(
                    fragment.getString(R.string.my_rewards_validity_date_period,
                            DateHelper.getFormattedDate(reward.getValidityFrom(), "dd.MM.yyyy"),
                            DateHelper.getFormattedDate(reward.getValidityFrom(), "HH:mm"),
                            DateHelper.getFormattedDate(reward.getValidTo(), "dd.MM.yyyy"),
                            DateHelper.getFormattedDate(reward.getValidTo(), "HH:mm")));
        }
    }

    /**
     * Frozen rows reuse the received-reward fields but show the required point count in the
     * message line. The watch button is hidden and gets no click listener, so the row cannot be
     * opened.
     */
    private void bindViewHolderRewardFrozen(final RecyclerView.ViewHolder holder, final int position) {
        final Reward reward = (Reward) objects.get(position);
        ((ViewHolderRewardFrozen) holder).tvReceivedTitle.setText(reward.getTitle());
        ((ViewHolderRewardFrozen) holder).tvReceivedRewardMessage.setText(holder.itemView.getContext().getString(R.string.points_needed, reward.getPointsRequired()));
        ((ViewHolderRewardFrozen) holder).tvReceivedRewardMessage.setVisibility(View.VISIBLE);
        setValidityDate(reward, ((ViewHolderRewardFrozen) holder).tvReceivedRewardExpiryDate);
        ((ViewHolderRewardFrozen) holder).btnWatch.setVisibility(View.GONE);
    }

    /**
     * The reward is serialized with Gson when the tap happens, not at bind time, so the JSON
     * reflects the object as it is when tapped. The reward listener is also read at tap time, so
     * it only has to be set before the first tap.
     */
    private void loadDetails(View view, final Reward reward) {
        view.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            Gson gson = new Gson();
            String details = gson.toJson(reward);
            arguments.putString(DETAILS_REWARD, details);
            rewardListener.onRewardClicked(arguments);
        });
    }

    /**
     * Shows the required points on the badge and the redeem date. A null date clears the message
     * so that a reused holder does not keep the previous reward's date. Unlike the received row,
     * the whole item view opens the details.
     */
    private void bindViewHolderRewardsResolved(final RecyclerView.ViewHolder holder, final int position) {
        final Reward reward = (Reward) objects.get(position);
        ((ViewHolderRewardsResolved) holder).tvPointsOnBadge.setText(String.valueOf(reward.getPointsRequired()));
        ((ViewHolderRewardsResolved) holder).tvReceivedItemTitle.setText(reward.getTitle());
        if (reward.getRedeemDate() != null) {
            ((ViewHolderRewardsResolved) holder).tvRewardMessage.setText(holder.itemView.getContext()
                    .getString(R.string.my_redeem_date, DateHelper.getFormattedDate(reward.getRedeemDate(), "dd.MM.yyyy")));
        } else {
            ((ViewHolderRewardsResolved) holder).tvRewardMessage.setText("");
        }
        loadDetails(holder.itemView, reward);
    }

    /**
     * Quest type 2 shows only the start date; any other type shows the start date and time through
     * the my_quest_date string. getOrganization() is dereferenced directly, so an active quest
     * must carry an organization.
     */
    private void bindViewHolderQuest(RecyclerView.ViewHolder holder, final int position) {
        final Quest quest = (Quest) objects.get(position);
        ((ViewHolderQuest) holder).tvMyQuestItemDescription
                .setText(quest.getOrganization().getTitle());
        ((ViewHolderQuest) holder).tvMyQuestItemLabel
                .setTextColor(fragment.getResources().getColor(quest.getColorForType()));
        ((ViewHolderQuest) holder).tvMyQuestItemLabel
                .setText(holder.itemView.getContext().getString(R.string.my_quest_points, quest.getNrPoints()));
        ((ViewHolderQuest) holder).tvMyQuestItemTitle.setText(quest.getTitle());
        if (quest.getQuestType() == 2) {
            ((ViewHolderQuest) holder).tvMyQuestMessageDate.setText(DateHelper.getFormattedDate(quest.getStartDate(), "dd.MM.yyyy"));
        } else {
            ((ViewHolderQuest) holder).tvMyQuestMessageDate.setText(
                    holder.itemView.getContext().getString(
                            R.string.my_quest_date, DateHelper.getFormattedDate(quest.getStartDate(), "dd.MM.yyyy"),
                            DateHelper.getFormattedDate(quest.getStartDate(), "HH:mm")
                    )
            );
        }
        ((ViewHolderQuest) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questListener.onQuestClicked(quest);
            }
        });
    }

    /**
     * Closed quest row showing the point count, the title and the end date in dd.MM.yyyy; no click
     * listener is set, so these rows do not react to taps.
     */
    private void bindViewHolderQuestListItem(RecyclerView.ViewHolder holder, final int position) {
        final Quest quest = (Quest) objects.get(position);

        ((ViewHolderQuestListItem) holder).tvPointsMyQuestItem.setText(String.valueOf(quest.getNrPoints()));
        ((ViewHolderQuestListItem) holder).tvMyQuestReceivedTitle.setText(quest.getTitle());
        ((ViewHolderQuestListItem) holder).tvMyQuestRewardMessage.setText(
                holder.itemView.getContext()
                        .getString(R.string.ended_quest_date, DateHelper.getFormattedDate(quest.getEndDate(), "dd.MM.yyyy")));
    }

    public SelectMonthView getSelectMonthView() {
        return selectMonthView;
    }

    public interface QuestListener {
        void onQuestClicked(Quest quest);
    }

    /**
     * The bundle's DETAILS_REWARD entry holds the clicked reward as JSON.
     */
    public interface RewardListener {
        void onRewardClicked(Bundle type);
    }

    private static class ViewHolderTypeRewardsLabel extends RecyclerView.ViewHolder {
        TextView tvRedeemedRewardsLabel;

        ViewHolderTypeRewardsLabel(View view) {
            super(view);
            tvRedeemedRewardsLabel = view.findViewById(R.id.tv_resolved_rewards_label);
        }
    }

    private static class ViewHolderRewardsResolved extends RecyclerView.ViewHolder {
        ImageView ivBadgeGreyRewards;
        TextView tvPointsOnBadge;
        TextView tvReceivedItemTitle;
        TextView tvRewardMessage;

        ViewHolderRewardsResolved(View view) {
            super(view);
            ivBadgeGreyRewards = view.findViewById(R.id.iv_badge_resolved_reward);
            tvPointsOnBadge = view.findViewById(R.id.tv_points_on_bagde);
            tvReceivedItemTitle = view.findViewById(R.id.tv_received_item_title);
            tvRewardMessage = view.findViewById(R.id.tv_received_resolved_reward_message);
        }
    }

    private static class ViewHolderRewardReceived extends RecyclerView.ViewHolder {
        TextView tvReceivedLabel;
        TextView tvReceivedTitle;
        TextView tvReceivedRewardMessage;
        TextView tvReceivedRewardExpiryDate;
        Button btnWatch;

        ViewHolderRewardReceived(View view) {
            super(view);
            tvReceivedLabel = view.findViewById(R.id.tv_received_label);
            tvReceivedTitle = view.findViewById(R.id.tv_received_title);
            tvReceivedRewardMessage = view.findViewById(R.id.tv_received_reward_message);
            tvReceivedRewardExpiryDate = view.findViewById(R.id.tv_received_reward_expiry_date);
            btnWatch = view.findViewById(R.id.btn_watch);
            // The typeface is loaded from assets each time a holder is created; the layout must
            // contain btn_watch, since this line dereferences it.
            btnWatch.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/BloggerSans-Bold.ttf"));
        }
    }

    /**
     * Reuses every lookup of the received-reward constructor, so item_frozen_reward must define
     * the same view ids, including tv_received_reward_message and btn_watch.
     */
    private static class ViewHolderRewardFrozen extends ViewHolderRewardReceived {

        ViewHolderRewardFrozen(View view) {
            super(view);
        }
    }

    private static class ViewHolderQuest extends RecyclerView.ViewHolder {
        TextView tvMyQuestItemLabel;
        TextView tvMyQuestItemTitle;
        TextView tvMyQuestMessageDate;
        TextView tvMyQuestItemDescription;

        ViewHolderQuest(View view) {
            super(view);
            tvMyQuestItemLabel = view.findViewById(R.id.tv_my_quest_item_label);
            tvMyQuestItemTitle = view.findViewById(R.id.tv_my_quest_item_title);
            tvMyQuestMessageDate = view.findViewById(R.id.tv_my_quest_message_date);
            tvMyQuestItemDescription = view.findViewById(R.id.tv_my_quest_item_description);
        }
    }

    private static class ViewHolderQuestLabelDate extends RecyclerView.ViewHolder {
        Fragment fragment;
        DateChangeCallback dateCallback;

        ViewHolderQuestLabelDate(View view, Fragment fragment, DateChangeCallback dateCallback) {
            super(view);
            this.fragment = fragment;
            this.dateCallback = dateCallback;
            // Writes the adapter-wide static selector field and replaces any selector stored by an
            // earlier holder.
            selectMonthView = view.findViewById(R.id.smv_month_select_widget);
            selectMonthView.setOnDateChangeCallback(new SelectMonthView.OnDateChangeCallback() {
                @Override
                public void onPreviousMonthClick() {
                    // Calls the callback passed to the constructor, which must be non-null by the
                    // time the user taps a month arrow.
                    dateCallback.onPreviousMonthClick();
                }

                @Override
                public void onNextMonthClick() {
                    dateCallback.onNextMonthClick();
                }
            });
        }
    }

    private static class ViewHolderNoQuestLabel extends RecyclerView.ViewHolder {
        TextView tvInformationNoQuestLabel;

        public ViewHolderNoQuestLabel(View view) {
            super(view);
            // The cast requires the view at this id to be a CustomTextViewBloggerSansBold; any
            // other TextView type throws ClassCastException when the holder is created.
            tvInformationNoQuestLabel = (CustomTextViewBloggerSansBold) view.findViewById(R.id.tv_information_no_quests_label);
        }
    }

    private static class ViewHolderNoRewardsLabel extends RecyclerView.ViewHolder {
        TextView tvInformationNoQuestLabel;

        public ViewHolderNoRewardsLabel(View view) {
            super(view);
            tvInformationNoQuestLabel = (CustomTextViewBloggerSansBold) view.findViewById(R.id.tv_information_no_rewards_label);
        }
    }

    private static class ViewHolderQuestLabel extends RecyclerView.ViewHolder {
        TextView tvResolvedQuestsLabel;

        ViewHolderQuestLabel(View view) {
            super(view);
            tvResolvedQuestsLabel = view.findViewById(R.id.tv_resolved_rewards_label);
        }
    }

    private static class ViewHolderQuestListItem extends RecyclerView.ViewHolder {
        ImageView ivBadgeGreyQuests;
        TextView tvPointsMyQuestItem;
        TextView tvMyQuestReceivedTitle;
        TextView tvMyQuestRewardMessage;

        ViewHolderQuestListItem(View view) {
            super(view);
            ivBadgeGreyQuests = view.findViewById(R.id.iv_badge_grey_quests);
            tvPointsMyQuestItem = view.findViewById(R.id.tv_points_my_quest_item);
            tvMyQuestReceivedTitle = view.findViewById(R.id.tv_my_quest_received_title);
            tvMyQuestRewardMessage = view.findViewById(R.id.tv_my_quest_reward_message);
        }
    }
}
