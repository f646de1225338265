/*
 * Shows a paged list of rewards below a points header, driven by a RewardViewModel whose paged
 * list feeds the adapter and whose network and refresh states drive a footer, a retry button and a
 * progress bar. Nothing loads until a host calls sendRewardsRequest, which detaches the old
 * paged-list observer, clears the data source and rebuilds the adapter and its observers. Header
 * and row actions arrive here first and are relayed to listeners the host sets through the three
 * setters. Those setters must be called before the matching callbacks fire, and the retry listener
 * must be set before the view is created.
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
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.models.Reward;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.Status;
import at.ixronex.card360.pagination.ui.RewardViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

public class RewardsFragment extends HeaderFragment implements HeaderFragment.ListHeaderListener, RewardsAndQuestsAdapter.OnItemButtonClickAdapterListener {

    @BindView(R.id.rv_in_fragment_rewards)
    protected RecyclerView recyclerView;

    @BindView(R.id.pb_loading)
    protected ProgressBar progressBar;

    @BindView(R.id.btn_retry)
    protected ImageButton btnRetry;

    /**
     * Set through setListHeaderListener; the header callbacks below call it without a null check.
     */
    private RewardsFragment.ListHeaderListener listHeaderListener;
    private RewardsAndQuestsAdapter adapter;
    private OnItemButtonClickListener onItemButtonClickListener;
    private OnProceedToMyRewardsListener onProceedToMyRewardsListener;
    /**
     * Created in onCreateView. Before that, sendRewardsRequest only builds an adapter, because
     * initAdapter returns on the unbound recyclerView and initStatusNetworkChanged checks the
     * model for null.
     */
    private RewardViewModel rewardViewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);

        // The lookups below fill header fields declared in HeaderFragment, and initHeader(this)
        // runs only after they and the view model are in place.
        ButterKnife.bind(this, view);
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

        // Scoped to this fragment, so the same model instance survives a configuration change
        // together with its paged data.
        rewardViewModel = ViewModelProviders.of(this).get(RewardViewModel.class);
        initHeader(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button gets a click handler only if onItemButtonClickListener was already set
        // at this point; setting it later leaves the button without one.
        if (btnRetry != null && onItemButtonClickListener != null) {
            btnRetry.setOnClickListener(v -> onItemButtonClickListener.onClickRetryRewards());
        }
    }

    /**
     * Creates a fresh adapter on each call and ties it to the model's paged list and network
     * state, with this fragment as lifecycle owner.
     */
    private void initAdapter() {
        adapter = new RewardsAndQuestsAdapter<Reward>(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // The adapter is already assigned when the view is missing, so onResume and the
        // refresh-state observer still see a non-null adapter.
        if (recyclerView == null) return;

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Each new PagedList from the model replaces the adapter's list through submitList.
        rewardViewModel.pagedListLiveData.observe(this, adapter::submitList);

        // Removing earlier network-state observers first keeps repeated sendRewardsRequest calls
        // from stacking observers that would update an old adapter and show duplicate toasts.
        rewardViewModel.getNetworkState().removeObservers(this);
        rewardViewModel.getNetworkState().observe(this, networkState -> {
            // Posting to the main looper runs the footer update and the toast as a later message,
            // not inside the current dispatch.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                adapter.setNetworkState(networkState);
                createErrorToast(networkState.getStatus());
            });
        });
        adapter.setOnItemButtonClickAdapterListener(this);
    }

    /**
     * Only NO_CONNECTION produces a toast; every other status produces none.
     */
    private void createErrorToast(Status status) {
        if (status == Status.NO_CONNECTION) {
            Toast.makeText(getActivity(), R.string.offline_title, Toast.LENGTH_LONG).show();
        }
    }


    public void sendRewardsRequest() {
        if (rewardViewModel != null) {
            // Detaching the old paged-list observer first means only the observer registered in
            // initAdapter feeds the new adapter.
            rewardViewModel.pagedListLiveData.removeObservers(this);
            rewardViewModel.clearDataSource();
        }
        initAdapter();
        initStatusNetworkChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows on return, since the adapter outlives pauses.
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    /**
     * The refresh state drives the progress bar and retry button only while the adapter's current
     * list is null or empty. Once rows exist, this observer leaves both controls as they are.
     */
    private void initStatusNetworkChanged() {
        if (rewardViewModel != null && rewardViewModel.getRefreshState() != null) {
            rewardViewModel.getRefreshState().removeObservers(this);
            rewardViewModel.getRefreshState().observe(this, networkState -> {
                if (networkState != null) {
                    if (adapter.getCurrentList() != null) {
                        if (adapter.getCurrentList().size() <= 0) {
                            setInitialLoadingState(networkState);
                        }
                    } else {
                        setInitialLoadingState(networkState);
                    }
                }
            });
        }
    }

    /**
     * RUNNING shows the progress bar and hides retry, FAILED shows retry and hides the progress
     * bar, and any other status hides both.
     */
    private void setInitialLoadingState(NetworkState networkState) {
        btnRetry.setVisibility(networkState.getStatus() == Status.FAILED ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(networkState.getStatus() == Status.RUNNING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // LOADED hides both controls, so a spinner or retry button from an unfinished load is not
        // left showing when the fragment returns.
        setInitialLoadingState(NetworkState.LOADED);
    }

    public void reloadViewForLoggedUser(Fragment f) {
        initHeader(f);
    }

    public void setListHeaderListener(RewardsFragment.ListHeaderListener listHeaderListener) {
        this.listHeaderListener = listHeaderListener;
    }

    public void setOnProceedToMyRewardsListener(OnProceedToMyRewardsListener onProceedToMyRewardsListener) {
        this.onProceedToMyRewardsListener = onProceedToMyRewardsListener;
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener) {
        this.onItemButtonClickListener = onItemButtonClickListener;
    }


    @Override
    public void onProceedToLogin(int resultCode) {
        // Throws a NullPointerException if no ListHeaderListener was set.
        listHeaderListener.onProceedToLogin(resultCode);
    }

    @Override
    public void onProceedToUserExperiences() {
        listHeaderListener.onProceedToUserExperiences();
    }

    @Override
    public void onEventClick(Bundle eventBundle) {
    }

    @Override
    public void onGoToRewards() {
    }

    @Override
    public void onClickIWill(String name, String imgUrl, Integer id, boolean canRedeem) {
        // The analytics event is sent before forwarding, and the forward needs
        // onItemButtonClickListener to be set.
        Card360Application.getInstance().sendAnalyticsEvent("event", "reward_detail");
        onItemButtonClickListener.onClickIWantItInRewards(name, imgUrl, canRedeem);
    }

    @Override
    public void onButtonClickRetryingPagingList() {
        // Asks the model to retry the failed page load.
        rewardViewModel.retry();
    }


    @Override
    public void onGoToMyListClicked() {
        onProceedToMyRewardsListener.onMyRewardsClicked();
    }

    public void updateRewardViewHeader() {
        initHeader(this);
    }

    public void onOpenRewardDetail(Reward reward) {
        Bundle detailBundle = new Bundle();
        String detailJson = new Gson().toJson(reward);
        detailBundle.putString("datails_reward", detailJson);
    }

    /**
     * Implemented by the host to handle row button taps and taps on the retry button.
     */
    interface OnItemButtonClickListener {
        void onClickIWantItInRewards(String name, String imgUrl, boolean canRedeem);
        void onClickRetryRewards();
    }

    interface OnProceedToMyRewardsListener {
        void onMyRewardsClicked();
    }

    interface ListHeaderListener {
        void onProceedToLogin(int requestCode);

        void onProceedToUserExperiences();
    }

}
