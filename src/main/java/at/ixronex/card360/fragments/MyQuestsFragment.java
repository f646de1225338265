/*
 * Shows the user's quests for one calendar month in a RecyclerView. Once the view exists,
 * updateList shows a spinner and sends a MyQuestsRequest. Its callback sorts and stores the
 * quests, then builds the row list and installs a MyRewardsAndMyQuestsAdapter on the UI thread.
 * The adapter reports month changes back through onPreviousMonthClick and onNextMonthClick, which
 * shift the selected month and rebuild the rows from the stored quests without a new request.
 * Quest taps are passed on to the Listener given to setListener.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.adapter.MyRewardsAndMyQuestsAdapter;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.models.MyQuestPassedLabel;
import at.ixronex.card360.models.NoOpenQuestLabel;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.models.QuestLabelDate;
import at.ixronex.card360.requests.MyQuestsRequest;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyQuestsFragment extends Fragment implements MyRewardsAndMyQuestsAdapter.DateChangeCallback, MyQuestsRequest.Listener, MyRewardsAndMyQuestsAdapter.QuestListener {
    @BindView(R.id.rv_in_fragment_my_quests)
    protected RecyclerView recyclerView;
    private Listener listener;
    private MyRewardsAndMyQuestsAdapter adapter;
    /**
     * Mixed row list of label objects and Quest items. Once it exists, addExtraLabelItemToList
     * clears and refills this same instance.
     */
    private ArrayList<Object> viewModels;
    /**
     * Last quests received, and null until the first onMyQuests. reloadAdapter never reads them
     * before that, because it returns while adapter is still null.
     */
    private List<Quest> myQuests;
    /**
     * Selected month, starting at the current date and time. The month and year fields do most of
     * the matching, but the range test in addExtraLabelItemToList compares full instants.
     */
    private Calendar calendar = new GregorianCalendar();
    private View spinningProgress;

    public interface Listener {
        void onQuestClicked(Quest quest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_quests, container, false);
        // bind assigns recyclerView, so it must run before the lines below use that field.
        ButterKnife.bind(this, view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        spinningProgress = view.findViewById(R.id.progress);

        Card360Application.getInstance().sendAnalyticsEvent("screen", "my quests");
        FirebaseAnalytics mFirebaseAnalytics = Card360Application.getInstance().getFirebaseAnalytics();
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "my quests", null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set spinningProgress and recyclerView, which updateList and
        // its callbacks rely on.
        updateList();
    }

    @OnClick(R.id.iv_back_button)
    void onBackClick() {
        getActivity().onBackPressed();
    }

    /**
     * Requires the host to be a HomeActivity, since the cast fails otherwise. The request that
     * send returns is handed to that activity.
     */
    public void updateList() {
        spinningProgress.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).addLaunchedRequest
                (MyQuestsRequest.send(this));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionError() {
        // A connection error is handled exactly like a failed response.
        onMyQuestsError();
    }

    @Override
    public void onPreviousMonthClick() {
        // Calendar.add carries into the year, so stepping back from January lands on December of
        // the previous year.
        calendar.add(Calendar.MONTH, -1);
        reloadAdapter();
    }

    @Override
    public void onNextMonthClick() {
        calendar.add(Calendar.MONTH, 1);
        reloadAdapter();
    }

    @Override
    public void onMyQuests(List<Quest> quests) {
        // Sorts by the natural String order of the end-date strings before storing.
        // addExtraLabelItemToList later regroups the quests and sorts each group again.
        Collections.sort(quests, new Comparator<Quest>() {
            @Override
            public int compare(Quest quest, Quest t1) {
                return quest.getEndDate().compareTo(t1.getEndDate());
            }
        });

        // Stored before the activity check, so these quests replace the earlier ones even when the
        // fragment has no activity.
        myQuests = quests;
        if (getActivity() == null) {
            return;
        }
        initAdapter();
    }

    /**
     * The list is built and the adapter is set on the UI thread. If the
     * fragment is not resumed when the runnable runs, the spinner stays and no adapter is set.
     */
    private void initAdapter() {
        if (getActivity() == null) {
            return;
        }
        // The row list is built inside the posted runnable, so it reads myQuests as it stands when
        // the UI thread runs it.
        getActivity().runOnUiThread(() -> {
            viewModels = addExtraLabelItemToList(myQuests);
            if (isResumed()) {
                spinningProgress.setVisibility(View.GONE);
                adapter = new MyRewardsAndMyQuestsAdapter(this, viewModels, this);
                adapter.setDateCallback(this);
                adapter.setQuestListener(this);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void reloadAdapter() {
        if (adapter == null) {
            return;
        }
        viewModels = addExtraLabelItemToList(myQuests);
        // Discards the cached ViewHolders so the rebuilt rows, whose label rows may now sit at
        // other positions, are bound from new views.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds rows in this order: a QuestLabelDate header, the matching open quests in Quest's
     * natural order, and a NoOpenQuestLabel if there are none. If any exist, a MyQuestPassedLabel
     * follows, then every status-2 quest by end-date string, whatever its month. Quests with any
     * other status, and status-1 quests that don't match the month, are left out.
     */
    private ArrayList<Object> addExtraLabelItemToList(List<Quest> quests) {
        ArrayList<Quest> questsWithOpenAndPlaneStatus = new ArrayList<>();
        ArrayList<Quest> questsWithPassedStatus = new ArrayList<>();

        // The existing instance is reused, so the list handed to the adapter in initAdapter is the
        // one refilled here.
        if (viewModels == null) {
            viewModels = new ArrayList<>();
        } else {
            viewModels.clear();
        }

        QuestLabelDate questLabelDate = new QuestLabelDate();
        viewModels.add(questLabelDate);

        // These two calendars are reused for every quest, and setTime overwrites both on each
        // pass.
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();

        for (Quest quest : quests) {
            Date startDate = DateHelper.getDateObjectFromString(quest.getStartDate());
            Date endDate = DateHelper.getDateObjectFromString(quest.getEndDate());

            start.setTime(startDate);
            end.setTime(endDate);

            if (adapter != null) {
                adapter.getSelectMonthView().getMonth();
            }

            // open quests starting in the selected month, or multi-month quests spanning or ending in it
            if (quest.getStatus() == 1 && ((calendar.get(Calendar.MONTH) == start.get(Calendar.MONTH)
                    && (calendar.get(Calendar.YEAR) == start.get(Calendar.YEAR))) || (quest.getQuestType() == 2 && (calendar.after(start) && calendar.before(end) || (calendar.get(Calendar.MONTH) == end.get(Calendar.MONTH) && (calendar.get(Calendar.YEAR) == end.get(Calendar.YEAR))))))) {
                // A quest is added when its status is 1 and either it starts in the selected month
                // and year, or its type is 2 and the selected instant lies strictly between start
                // and end, or it ends in the selected month and year. Example: a type-2 quest runs
                // from 10 January to 20 March, and today is the 25th. Selecting February gives 25
                // February, which is inside the range. Selecting March gives 25 March, which is
                // past the end, but the end month matches, so the quest shows in both.
                questsWithOpenAndPlaneStatus.add(quest);
            } else if (quest.getStatus() == 2) {
                questsWithPassedStatus.add(quest);
            }
        }

        // Uses Quest's own natural ordering, unlike the end-date comparator used for the passed
        // quests.
        Collections.sort(questsWithOpenAndPlaneStatus);

        for (Quest questsWithOpenAndPlaneStatu : questsWithOpenAndPlaneStatus) {
            viewModels.add(questsWithOpenAndPlaneStatu);
        }

        if (questsWithOpenAndPlaneStatus.isEmpty()) {
            NoOpenQuestLabel noOpenQuestLabel = new NoOpenQuestLabel();
            viewModels.add(noOpenQuestLabel);
        }

        if (!questsWithPassedStatus.isEmpty()) {
            MyQuestPassedLabel myQuestPassedLabel = new MyQuestPassedLabel();
            viewModels.add(myQuestPassedLabel);
            Collections.sort(questsWithPassedStatus, new Comparator<Quest>() {

                @Override
                public int compare(Quest quest, Quest t1) {
                    return quest.getEndDate().compareTo(t1.getEndDate());
                }
            });

            for (Quest quest : questsWithPassedStatus) {
                viewModels.add(quest);
            }
        }

        return viewModels;
    }

    @Override
    public void onMyQuestsError() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure only the spinner is hidden, and an adapter already shown keeps its
                // rows.
                spinningProgress.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onQuestClicked(Quest quest) {
        // listener is used without a null check, so setListener must be called before any quest
        // can be clicked.
        listener.onQuestClicked(quest);
    }
}
