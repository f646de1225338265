/*
 * Builds the quests list under the shared points header, whose view fields come from
 * HeaderFragment and are bound here before initHeader runs. The list stays empty until the host
 * calls sendQuestsRequest. That call resets the view model's data source, builds a new adapter and
 * observes the paged list, the per-page network state and the refresh state. Header clicks, list
 * clicks and the retry button are not handled here. They are passed to the three listeners the
 * host sets, and each listener must be set before its first click arrives.
 */
package at.ixronex.card360.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.adapter.RewardsAndQuestsAdapter;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.Status;
import at.ixronex.card360.pagination.ui.QuestViewModel;

/**
 * Quests tab: a paged list of quests and events under the shared points header. It passes header
 * and list clicks to listeners that the host sets through the setters below.
 */
public class QuestsFragment extends HeaderFragment implements HeaderFragment.ListHeaderListener, RewardsAndQuestsAdapter.OnItemButtonClickAdapterListener {

    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected ImageButton btnRetry;

    private QuestsFragment.ListHeaderListener listHeaderListener;
    /**
     * Null until the first sendQuestsRequest, so onResume checks it before use.
     */
    private RewardsAndQuestsAdapter adapter;
    private OnItemButtonClickListener onItemButtonClickListener;
    private OnProceedToMyQuestsListener onProceedToMyQuestsListener;
    private QuestViewModel questViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quests, container, false);

        recyclerView = view.findViewById(R.id.rv_in_fragment_quests);
        progressBar = view.findViewById(R.id.pb_loading);
        btnRetry = view.findViewById(R.id.btn_retry);
        tvHeader = view.findViewById(R.id.tv_header_text);
        tvPointsAvailableAmount = view.findViewById(R.id.tv_points_available_amount);
        tvPointsTotalAmount = view.findViewById(R.id.tv_points_total_amount);
        tvPointsAvailableLabel = view.findViewById(R.id.tv_points_available_label);
        tvPointsTotalLabel = view.findViewById(R.id.tv_points_total_label);
        ctvUnder24 = view.findViewById(R.id.ctv_over_24);
        ctvbProceedToLogin = view.findViewById(R.id.ctvb_proceed_to_login);
        llNotLoggedInView = view.findViewById(R.id.ll_not_logged_in_view);
        llLoggedInView = view.findViewById(R.id.ll_logged_in_view);
        llContainerPtsTotal = view.findViewById(R.id.ll_container_reward_or_quest_pts_total);
        llContainerPtsAvailable = view.findViewById(R.id.ll_container_reward_or_quest_pts_avaible);
        llMyObjectsAnchorContainer = view.findViewById(R.id.ll_my_list_anchor_container);
        ivArrowRight = view.findViewById(R.id.iv_arrow_right);
        separator = view.findViewById(R.id.separator);
        ivAvatar = view.findViewById(R.id.iv_avatar);

        // The view model is scoped to this fragment, so a rebuilt view gets the same paged list
        // back.
        questViewModel = ViewModelProviders.of(this).get(QuestViewModel.class);
        initHeader(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The full-screen retry goes through the host, while the retry row inside the list calls
        // questViewModel.retry directly.
        btnRetry.setOnClickListener(v -> {
            if (onItemButtonClickListener != null) onItemButtonClickListener.onClickRetryQuests();
        });
    }

    /**
     * Each call replaces the adapter, so observers tied to the old one must be removed first.
     * sendQuestsRequest does that for the paged list, and this method does it for the network
     * state.
     */
    private void initAdapter() {
        if (recyclerView == null) return;

        adapter = new RewardsAndQuestsAdapter<Quest>(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Each new PagedList is handed to the adapter, which diffs it against the current one.
        questViewModel.pagedListLiveData.observe(this, adapter::submitList);

        // This keeps a repeated sendQuestsRequest from leaving an earlier lambda that still
        // updates an old adapter.
        questViewModel.getNetworkState().removeObservers(this);
        questViewModel.getNetworkState().observe(this, networkState -> {
            // The update is posted to run on a later pass of the main loop, not inside the
            // observer call itself.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                adapter.setNetworkState(networkState);
                // Only NO_CONNECTION raises a toast; FAILED and RUNNING show only in the adapter's
                // own row.
                createErrorToast(networkState.getStatus());
            });
        });
        adapter.setOnItemButtonClickAdapterListener(this);
    }

    private void createErrorToast(Status status) {
        if (status == Status.NO_CONNECTION) {
            Toast.makeText(getActivity(), R.string.offline_title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the list again from the first page. Does nothing before the view is created.
     */
    public void sendQuestsRequest() {
        if (questViewModel == null) return;
        // The old list observer is dropped before the source is cleared, and initAdapter then
        // attaches a fresh one.
        questViewModel.pagedListLiveData.removeObservers(this);
        questViewModel.clearDataSource();
        initAdapter();
        initStatusNetworkChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the page rebinds the shown rows without starting a new request.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void initStatusNetworkChanged() {
        // When the view model has no refresh state, the progress bar and retry button are left as
        // the layout sets them.
        if (questViewModel.getRefreshState() != null) {
            questViewModel.getRefreshState().removeObservers(this);
            questViewModel.getRefreshState().observe(this, networkState -> {
                // Only drives the full-screen progress and retry views while no quest is shown.
                if (networkState != null && (adapter.getCurrentList() == null || adapter.getCurrentList().isEmpty())) {
                    setInitialLoadingState(networkState);
                }
            });
        }
    }

    /**
     * FAILED shows only the retry button and RUNNING only the progress bar. SUCCESS and
     * NO_CONNECTION hide both.
     */
    private void setInitialLoadingState(NetworkState networkState) {
        btnRetry.setVisibility(networkState.getStatus() == Status.FAILED ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(networkState.getStatus() == Status.RUNNING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing LOADED hides both views, so none is left showing on return. btnRetry is null
        // before the view exists.
        if (btnRetry != null) setInitialLoadingState(NetworkState.LOADED);
    }

    /**
     * The header is built for the given fragment, while updateQuestViewHeader always passes this
     * one.
     */
    public void reloadViewForLoggedUser(Fragment f) {
        initHeader(f);
    }

    public void setListHeaderListener(QuestsFragment.ListHeaderListener listHeaderListener) {
        this.listHeaderListener = listHeaderListener;
    }

    public void setOnProceedToMyQuestsListener(OnProceedToMyQuestsListener onProceedToMyQuestsListener) {
        this.onProceedToMyQuestsListener = onProceedToMyQuestsListener;
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener) {
        this.onItemButtonClickListener = onItemButtonClickListener;
    }

    /**
     * The forwarding methods below need setListHeaderListener, setOnItemButtonClickListener and
     * setOnProceedToMyQuestsListener to have run.
     */
    @Override
    public void onProceedToLogin(int resultCode) {
        listHeaderListener.onProceedToLogin(resultCode);
    }

    @Override
    public void onProceedToUserExperiences() {
        listHeaderListener.onProceedToUserExperiences();
    }

    @Override
    public void onGoToRewards() {
        listHeaderListener.onGoToRewards();
    }

    @Override
    public void onEventClick(Bundle eventBundle) {
        onItemButtonClickListener.onClickEvent(eventBundle);
    }

    /**
     * This is the same host call the QR scanner makes, which passes true for an already activated
     * quest.
     */
    @Override
    public void onClickIWill(String detailLink, String title, Integer id, boolean isUserAlreadyAwardedOrActivated) {
        onItemButtonClickListener.onClickIWantItInQuest(detailLink, title, id, isUserAlreadyAwardedOrActivated);
    }

    @Override
    public void onButtonClickRetryingPagingList() {
        questViewModel.retry();
    }

    @Override
    public void onGoToMyListClicked() {
        onProceedToMyQuestsListener.onMyQuestsClicked();
    }

    public void updateQuestViewHeader() {
        initHeader(this);
    }

    /**
     * The scanner page finds this interface by checking its parent fragment, so the hosting tab
     * must implement it.
     */
    interface OnItemButtonClickListener {
        void onClickIWantItInQuest(String url, String title, Integer questId, boolean isUserAlreadyAwardedOrActivated);

        void onClickRetryQuests();

        void onClickEvent(Bundle bundle);
    }

    interface OnProceedToMyQuestsListener {
        void onMyQuestsClicked();
    }

    interface ListHeaderListener {
        void onProceedToLogin(int requestCode);

        void onProceedToUserExperiences();

        void onGoToRewards();
    }
}
