/*
 * Shows one event's quests from the fragment arguments in a QuestInEventAdapter list and sets the
 * event title from the same arguments. Quest clicks and login requests go unchanged to the
 * listener the host sets, which must be set before the first click. The back arrow acts like the
 * system back key.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.adapter.QuestInEventAdapter;
import at.ixronex.card360.models.Quest;

import java.util.ArrayList;

/**
 * The quests of one event, shown over the quests tab. The arguments carry the event's quests and
 * title under the keys the quests list puts them.
 */
public class QuestsListInEventFragment extends Fragment implements QuestInEventAdapter.OnItemButtonClickAdapterListener {

    private static final String QUESTS_LIST = "quests_list";
    private static final String EVENT_TITLE = "event_title";

    private OnItemButtonClickListener onItemButtonClickListener;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quests_list_in_event, container, false);

        // Without arguments or without a stored list, the adapter gets an empty list rather than
        // null.
        ArrayList<Quest> quests = new ArrayList<>();
        if (getArguments() != null) {
            if (getArguments().getSerializable(QUESTS_LIST) != null) {
                // The stored value is cast without a check, so anything but an ArrayList throws
                // here.
                quests = (ArrayList<Quest>) getArguments().getSerializable(QUESTS_LIST);
            }
            ((TextView) view.findViewById(R.id.ctvbsb_title)).setText(getArguments().getString(EVENT_TITLE));
        }

        QuestInEventAdapter adapter = new QuestInEventAdapter(this, quests);
        adapter.setOnItemButtonClickAdapterListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_quests_in_event);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The activity's back handling removes this page, as the system back key would.
        view.findViewById(R.id.iv_back_button).setOnClickListener(v -> getActivity().onBackPressed());

        return view;
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener) {
        this.onItemButtonClickListener = onItemButtonClickListener;
    }

    /**
     * hasCheckin is passed through as isUserAlreadyAwardedOrActivated.
     */
    @Override
    public void onClickIWill(String detailLink, String title, Integer questId, boolean hasCheckin) {
        onItemButtonClickListener.onClickIWantItInQuest(detailLink, title, questId, hasCheckin);
    }

    @Override
    public void onProceedToLogin() {
        // 1 is the login step, as from the header's login button.
        onItemButtonClickListener.onProceedToLogin(1);
    }

    interface OnItemButtonClickListener {
        void onClickIWantItInQuest(String url, String title, Integer questId, boolean isUserAlreadyAwardedOrActivated);

        void onProceedToLogin(int step);
    }
}
