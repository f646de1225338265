/*
 * Shows the quests of an event as cards with a type badge, age range, points, title, organization,
 * place, date text and an action button. Each bind reads the logged-in user: without a user the
 * button says login and a tap calls onProceedToLogin. With a user a tap calls onClickIWill with
 * the quest's detail link, title and id. setOnItemButtonClickAdapterListener must be called before
 * any button is tapped, because the click handler uses the listener without a null check.
 */
package at.ixronex.card360.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.fragments.QuestsFragment;
import at.ixronex.card360.fragments.QuestsListInEventFragment;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.User;
import at.ixronex.card360.util.AppUser;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.CustomTextViewRegular;

import java.util.ArrayList;
import java.util.Date;

public class QuestInEventAdapter extends RecyclerView.Adapter<QuestInEventAdapter.ViewHolderQuest> {

    /**
     * Supplies the Context for string formatting and is checked by type to decide whether rows are
     * bound and which click action applies.
     */
    private final Fragment fragment;
    private final ArrayList<Quest> quests;
    /**
     * Null until setOnItemButtonClickAdapterListener is called.
     */
    private QuestInEventAdapter.OnItemButtonClickAdapterListener onItemButtonClickAdapterListener;

    public QuestInEventAdapter(QuestsListInEventFragment fragment, ArrayList<Quest> quests) {
        this.quests = quests;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public QuestInEventAdapter.ViewHolderQuest onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_or_quest, parent, false);
        return new QuestInEventAdapter.ViewHolderQuest(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestInEventAdapter.ViewHolderQuest holder, int position) {

        // Read once per bind and captured by the click lambda, so a tap acts on the login state as
        // it was when the row was last bound.
        User loggedUser = AppUser.getInstance().getLoggedUser();

        if (fragment instanceof QuestsFragment || fragment instanceof QuestsListInEventFragment) {

            Quest item = quests.get(position);

            if (item != null) {

                // The default button label is set first so that the login check further down can
                // override it.
                holder.btnIWantIt.setText(R.string.quest_button_text);

                // Types 1, 2 and 3 each set a badge drawable and label; any other value sets
                // neither.
                switch (item.getQuestType()) {
                    case 1:
                        holder.llBadge.setBackgroundResource(R.drawable.badge_orange);
                        holder.ctvbsbTypeName.setText(R.string.go_and_make);
                        break;
                    case 2:
                        holder.llBadge.setBackgroundResource(R.drawable.badge_yellow);
                        holder.ctvbsbTypeName.setText(R.string.continuous);
                        break;
                    case 3:
                        holder.llBadge.setBackgroundResource(R.drawable.badge_green);
                        holder.ctvbsbTypeName.setText(R.string.online);
                        break;
                }

                // A value of 0 or less means no bound on that side; for example ageFrom 14 and
                // ageTo 0 choose user_age_from, formatted with 14.
                if (item.getAgeFrom() > 0 && item.getAgeTo() > 0){
                    holder.tvAgeLimit.setText(fragment.getContext().getString(R.string.user_age_from_to, item.getAgeFrom(), item.getAgeTo()));

                } else if (item.getAgeFrom() > 0){
                    holder.tvAgeLimit.setText(fragment.getContext().getString(R.string.user_age_from, item.getAgeFrom()));

                } else if (item.getAgeTo() > 0){
                    holder.tvAgeLimit.setText(fragment.getContext().getString(R.string.user_age_to, item.getAgeTo()));

                } else {
                    holder.tvAgeLimit.setText(fragment.getContext().getString(R.string.any_user_age));

                }

                holder.tvPoints.setText(String.valueOf(item.getNrPoints()));
                holder.tvTitle.setText(String.valueOf(item.getTitle()));
                // Assumes every quest has an organization attached.
                holder.tvOrganisation.setText(item.getOrganization().getTitle());

                // The place line is hidden when there is no place and shown again otherwise,
                // because the holder may have hidden it for an earlier quest.
                if (item.getPlace() == null || item.getPlace().isEmpty()) {
                    holder.tvPlace.setVisibility(View.GONE);
                } else {
                    holder.tvPlace.setVisibility(View.VISIBLE);
                    holder.tvPlace.setText(item.getPlace());
                }

                // An empty start or end date shows the no-time-limit text, even though only the
                // start date is displayed in the other cases.
                if (item.getStartDate().isEmpty() || item.getEndDate().isEmpty()) {
                    holder.tvDate.setText(R.string.quests_no_time_limits);
                } else {
                    // Continuous quests (type 2) show a launched text once the current time is
                    // past the start date, and before that the start day only.
                    if (item.getQuestType() == 2) {

                        Date currentTime = new Date();

                        if (currentTime.after(DateHelper.getDateObjectFromString(item.getStartDate()))) {
                            holder.tvDate.setText(fragment.getContext().getString(R.string.quest_launched));
                        } else {
                            holder.tvDate.setText(fragment.getContext().getString(R.string.begin_no_time, DateHelper.getFormattedDate(item.getStartDate(), "dd.MM.yyyy")));
                        }
                    } else {
                        // Other quest types show the same start date formatted twice, as a day
                        // with the dd.MM.yyyy pattern and as a time with HH:mm.
                        holder.tvDate.setText(fragment.getContext().getString(R.string.begin,
                                DateHelper.getFormattedDate(item.getStartDate(), "dd.MM.yyyy"),
                                DateHelper.getFormattedDate(item.getStartDate(), "HH:mm")));
                    }
                }
            }

            // The font is loaded from the app's assets on every bind and applied to the action
            // button.
            holder.btnIWantIt.setTypeface(Typeface.createFromAsset
                    (holder.itemView.getContext().getAssets(), "fonts/BloggerSans-Bold.ttf"));

            if (loggedUser == null) {
                holder.btnIWantIt.setText(R.string.login);
            }

            // The click is wired even when the quest at this position is null.
            holder.btnIWantIt.setOnClickListener(v -> {
                if (loggedUser == null) {
                    onItemButtonClickAdapterListener.onProceedToLogin();
                } else {
                    // The position bound to the lambda is checked against the current list size,
                    // so a tap after the list shrank does not report a quest beyond its end.
                    if (fragment instanceof QuestsListInEventFragment && position < quests.size()){
                        onItemButtonClickAdapterListener.onClickIWill(item.getDetailLink(), item.getTitle(), item.getId(), false);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return quests.size();
    }

    static class ViewHolderQuest extends RecyclerView.ViewHolder {

        LinearLayout llBadge;
        CustomTextViewBloggerSansBold tvPoints;
        CustomTextViewBloggerSansBold tvTitle;
        CustomTextViewRegular tvDate;
        CustomTextViewRegular tvAgeLimit;
        Button btnIWantIt;
        CustomTextViewRegular tvPlace;
        CustomTextViewRegular tvOrganisation;
        CustomTextViewBloggerSansBold ctvbsbTypeName;

        /**
         * Looks up each card's child views once, when the holder is created.
         */
        ViewHolderQuest(View v) {
            super(v);

            this.llBadge = v.findViewById(R.id.ll_badge);
            this.tvPoints = v.findViewById(R.id.tv_points);
            this.tvTitle = v.findViewById(R.id.tv_title);
            this.tvDate = v.findViewById(R.id.tv_date);
            this.tvAgeLimit = v.findViewById(R.id.tv_age_limit);
            this.btnIWantIt = v.findViewById(R.id.btn_i_want_it);
            this.tvPlace = v.findViewById(R.id.tv_place);
            this.tvOrganisation = v.findViewById(R.id.tv_organisation);
            this.ctvbsbTypeName = v.findViewById(R.id.tv_blue_label);

        }
    }

    /**
     * onClickIWill receives the quest's detail link, title and id; this adapter always passes
     * false as hasCheckin.
     */
    public interface OnItemButtonClickAdapterListener {
        void onClickIWill(String detailLink, String title, Integer questId, boolean hasCheckin);
        void onProceedToLogin();
    }

    public void setOnItemButtonClickAdapterListener (QuestInEventAdapter.OnItemButtonClickAdapterListener onItemButtonClickAdapterListener) {
        this.onItemButtonClickAdapterListener = onItemButtonClickAdapterListener;
    }

}
