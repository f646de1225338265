/*
 * Lists the user's rewards in a RecyclerView, grouped by status. updateList shows a spinner and
 * sends a MyRewardsRequest. A successful reply is sorted by status, turned into rows with label
 * items, and placed in a new MyRewardsAndMyQuestsAdapter on the UI thread. A failed reply goes
 * through the same path with an empty list. Reward taps arrive as a Bundle and are forwarded to
 * the MyRewardListener, if one is set.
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
import at.ixronex.card360.models.NoRewardsLabel;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.models.RewardRedeemedLabel;
import at.ixronex.card360.requests.MyRewardsRequest;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyRewardsFragment extends Fragment implements MyRewardsRequest.Listener, MyRewardsAndMyQuestsAdapter.RewardListener {
    @BindView(R.id.rv_my_rewards)
    protected RecyclerView recyclerView;
    private MyRewardsAndMyQuestsAdapter adapter;
    private MyRewardListener myRewardListener;
    private View spinningProgress;

    interface MyRewardListener {
        void onRewardDetails(Bundle bundle);
    }

    public void setMyRewardListener(MyRewardListener myRewardListener) {
        this.myRewardListener = myRewardListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_rewards, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        spinningProgress = view.findViewById(R.id.progress);

        Card360Application.getInstance().sendAnalyticsEvent("screen", "my rewards");
        FirebaseAnalytics mFirebaseAnalytics = Card360Application.getInstance().getFirebaseAnalytics();
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "my rewards", null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateList();
    }

    @OnClick(R.id.iv_back_button)
    void onBackClick() {
        getActivity().onBackPressed();
    }

    /**
     * The cast requires the host to be a HomeActivity.
     */
    public void updateList() {
        spinningProgress.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).addLaunchedRequest
                (MyRewardsRequest.send(this));
    }

    /**
     * The rows are built on the calling thread and only the adapter swap is posted, so the views
     * are touched only on the UI thread. If the fragment isn't resumed at that moment, the spinner
     * stays and the built rows are dropped.
     */
    private void initAdapter(final List<Reward> rewardList) {
        final ArrayList<Object> viewModels = addExtraLabelItemToList(rewardList);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    spinningProgress.setVisibility(View.GONE);
                    adapter = new MyRewardsAndMyQuestsAdapter(MyRewardsFragment.this, viewModels, null);
                    adapter.setRewardListener(MyRewardsFragment.this);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    private ArrayList<Object> addExtraLabelItemToList(List<Reward> rewards) {
        ArrayList<Object> viewModels = new ArrayList<>();

        // An empty list gets a NoRewardsLabel, and the error path shows this too.
        if (rewards.isEmpty()) {
            NoRewardsLabel noRewardsLabel = new NoRewardsLabel();
            viewModels.add(noRewardsLabel);
        }

        // Starts at 2 so that a status-3 item at the head of the list still gets a
        // RewardRedeemedLabel. A label opens each run of status-3 items, and the sort in
        // onMyRewards makes them one run. So statuses 2, 1, 3, 3 become reward, reward, label,
        // reward, reward.
        int prevRewardItemStatus = 2;

        for (Reward item : rewards) {
            if (item.getStatus() == 3) {
                if (prevRewardItemStatus != 3) {
                    RewardRedeemedLabel rewardRedeemedLabel = new RewardRedeemedLabel();
                    viewModels.add(rewardRedeemedLabel);
                }
            }

            prevRewardItemStatus = item.getStatus();

            viewModels.add(item);
        }
        return viewModels;
    }

    @Override
    public void onConnectionError() {
        onMyRewardsError();
    }

    @Override
    public void onMyRewards(List<Reward> rewardsList) {
        // Orders status 2 first, then 1, then 3. A reward goes after t1 when t1 has status 2 and
        // the reward does not, or when the reward has 3 and t1 has 1. For example, 3 against 1
        // returns 1 and 1 against 3 returns -1. Equal statuses compare as 0, and Collections.sort
        // is stable, so rewards with the same status keep the order they arrived in.
        Collections.sort(rewardsList, new Comparator<Reward>() {
            @Override
            public int compare(Reward reward, Reward t1) {
                if (reward.getStatus() == t1.getStatus()) {
                    return 0;
                } else if ((reward.getStatus() != 2 && t1.getStatus() == 2)
                        || (reward.getStatus() == 3 && t1.getStatus() == 1)) {
                    return 1;
                }
                return -1;
            }
        });

        // Checked after sorting, because initAdapter needs getActivity to post to the UI thread.
        if (getActivity() == null) {
            return;
        }
        initAdapter(rewardsList);
    }

    @Override
    public void onMyRewardsError() {
        if (getActivity() == null) {
            return;
        }
        initAdapter(new ArrayList<Reward>());
    }

    @Override
    public void onRewardClicked(Bundle bundle) {
        // Taps are ignored while no MyRewardListener has been set.
        if (myRewardListener != null) {
            myRewardListener.onRewardDetails(bundle);
        }
    }
}
