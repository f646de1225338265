/*
 * Shows the logged-in user's notifications as a paged list and lets the user open one, mark it
 * read, delete one or delete all. fillView resets the NotificationViewModel's data source, builds
 * a fresh adapter and re-subscribes observers for the paged list, network state, empty-list events
 * and refresh state, so it needs the view model created in onCreateView. Item clicks and confirmed
 * deletions become server requests registered with HomeActivity. Their callbacks post any UI work
 * with runOnUiThread and return early once the fragment has no activity. currentPosition links a
 * click to the later mark-read result.
 */
package at.ixronex.card360.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.HomeActivity;
import at.ixronex.card360.adapter.NotificationsAdapter;
import at.ixronex.card360.models.Notification;
import at.ixronex.card360.pagination.base.BasePagedListAdapter;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.Status;
import at.ixronex.card360.pagination.ui.NotificationViewModel;
import at.ixronex.card360.requests.DeleteAllNotificationsRequest;
import at.ixronex.card360.requests.DeleteNotificationRequest;
import at.ixronex.card360.requests.MarkNotificationReadRequest;
import at.ixronex.card360.util.AppUser;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class NotificationsFragment extends Fragment implements NotificationsAdapter.onItemClickNotificationAdapterListener,
        MarkNotificationReadRequest.Listener, DeleteNotificationRequest.Listener,
        DeleteAllNotificationsRequest.Listener, BasePagedListAdapter.onRetryClickBaseAdapterListener {

    /**
     * Bundle key under which the clicked Notification is serialized for
     * NotificationClickListener.onNotificationItemClicked.
     */
    public static final String NOTIFICATION = "NOTIFICATION";

    /**
     * Replaced on every fillView by initAdapter, so callbacks always read getCurrentList from the
     * instance attached last.
     */
    private NotificationsAdapter adapter;

    @BindView(R.id.rv_notifications) protected RecyclerView recyclerView;
    @BindView(R.id.btn_remove_notifications) protected Button btnRemoveAllNotifications;

    /**
     * Looked up by hand in onCreateView; they show the first-load state driven by the
     * refresh-state observer.
     */
    private ProgressBar progressBar;
    private ImageButton btnRetry;
    private LinearLayout llEmptyNotificationLayout;

    /**
     * Set by the host. onListItemClicked calls it without a null check, so it must be set before
     * any item can be clicked; the retry button checks for null.
     */
    private NotificationClickListener notificationClickListener;
    /**
     * Adapter position of the last clicked or removal-requested item, read later by
     * onMarkedReadSuccess.
     */
    private int currentPosition;
    private NotificationViewModel notificationViewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        ButterKnife.bind(this, rootView);

        progressBar = rootView.findViewById(R.id.pb_loading);
        btnRetry = rootView.findViewById(R.id.btn_retry);
        llEmptyNotificationLayout = rootView.findViewById(R.id.ll_empty_notification_layout);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BloggerSans-Bold.ttf");
        btnRemoveAllNotifications.setTypeface(tf);

        adapter = new NotificationsAdapter(this, getContext());
        recyclerView.setAdapter(adapter);

        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives.
        notificationViewModel = ViewModelProviders.of(this).get(NotificationViewModel.class);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The full-screen retry goes to the host, while retries from inside the list reach
        // onButtonClickRetryingPagingList.
        btnRetry.setOnClickListener(view1 -> {
            if (notificationClickListener != null) notificationClickListener.onClickRetryNotifications();
        });
    }

    public void fillView() {

        // Logged out or detached: nothing is reloaded and the current list stays as shown.
        if (!AppUser.isLoggedIn() || getActivity() == null) {
            return;
        }

        // Order matters: old observers come off before the source is cleared, so the previous
        // adapter never receives the reset list; new observers are then attached by initAdapter
        // and initStatusNetworkChanged.
        notificationViewModel.pagedListLiveData.removeObservers(this);
        notificationViewModel.clearDataSource();
        initAdapter();
        initStatusNetworkChanged();
    }

    private void initStatusNetworkChanged() {
        notificationViewModel.getRefreshState().removeObservers(this);
        // Indicators change only while the list is empty. Example: RUNNING with 5 items loaded
        // changes nothing; RUNNING with none shows the spinner; FAILED with none shows the retry
        // button.
        notificationViewModel.getRefreshState().observe(this, networkState -> {
            if (networkState != null) {
                if (adapter.getCurrentList() != null) {
                    if (adapter.getCurrentList().size() <= 0) setInitialLoadingState(networkState);
                } else {
                    setInitialLoadingState(networkState);
                }
            }
        });
    }

    private void setInitialLoadingState(NetworkState networkState) {
        // FAILED shows retry, RUNNING shows the spinner, and any other status hides both.
        btnRetry.setVisibility(networkState.getStatus() == Status.FAILED ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(networkState.getStatus() == Status.RUNNING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // LOADED matches neither FAILED nor RUNNING, so both indicators are hidden when leaving
        // the screen.
        setInitialLoadingState(NetworkState.LOADED);
    }

    private void initAdapter() {

        adapter = new NotificationsAdapter(this, getContext());
        // A fresh adapter and layout manager make the list start again from its first page.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Removing before observing keeps exactly one observer per LiveData across repeated
        // fillView calls.
        notificationViewModel.getNetworkState().removeObservers(this);
        notificationViewModel.getEmptyListEvents().removeObservers(this);

        notificationViewModel.pagedListLiveData.observe(this, adapter::submitList);
        notificationViewModel.getNetworkState().observe(this, networkState -> {
            adapter.setNetworkState(networkState);
            // Only NO_CONNECTION raises a toast; every status is still passed to the adapter.
            createErrorToast(networkState.getStatus());
        });

        notificationViewModel.getEmptyListEvents().observe(this, isListEmpty -> {
            // An empty list hides the delete-all button; a non-empty list shows it and makes sure
            // the RecyclerView is visible.
            if (isListEmpty) {
                llEmptyNotificationLayout.setVisibility(View.VISIBLE);
                btnRemoveAllNotifications.setVisibility(View.GONE);
            } else {
                llEmptyNotificationLayout.setVisibility(View.GONE);
                btnRemoveAllNotifications.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        // Retry clicks from inside the list come back through onButtonClickRetryingPagingList.
        adapter.setOnRetryClickBaseAdapterListener(this);
    }

    private void createErrorToast(Status status) {
        if (status == Status.NO_CONNECTION) Toast.makeText(getActivity(), R.string.offline_title, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionError() {
        // do nothing at the moment ...
    }

    /**
     * Host contract: receives the Bundle of an opened notification and retry clicks from the
     * full-screen button.
     */
    interface NotificationClickListener {

        void onNotificationItemClicked(Bundle bundle);

        void onClickRetryNotifications();

    }

    public void setNotificationClickListener(NotificationClickListener notificationClickListener) {
        this.notificationClickListener = notificationClickListener;
    }

    @OnClick(R.id.btn_remove_notifications)
    protected void removeAllNotifications() {
        showRemoveAllNotificationConfirmationDialog();
    }

    private void showRemoveAllNotificationConfirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.remove_all_notification_question);

        // The cast requires the host activity to be HomeActivity; the outcome arrives in
        // onDeleteNotificationsSuccess or onDeletingNotificationsError.
        builder.setPositiveButton(R.string.delete, (dialog, button) -> {
            ((HomeActivity) getActivity()).addLaunchedRequest(DeleteAllNotificationsRequest.send(this));
            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.alert_neg, (dialog, button) -> dialog.dismiss());

        builder.show();
    }

    @Override public void onListItemClicked(int position) {

        currentPosition = position;

        // Assumes the adapter already holds a list, which is true once it has shown the clicked
        // row.
        Notification notification = (Notification) adapter.getCurrentList().get(position);

        // Only unread notifications send a mark-read request. The host is told to open the
        // notification either way, without waiting for the result.
        if (!notification.wasRead()) {
            ((HomeActivity) getActivity())
                    .addLaunchedRequest(MarkNotificationReadRequest.send(this, notification.getId()));
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(NOTIFICATION, notification);
        notificationClickListener.onNotificationItemClicked(bundle);
    }

    @Override public void onRemoveNotificationItem(Notification notification, int position) {
        currentPosition = position;
        showRemoveNotificationConfirmationDialog(notification);
    }

    private void showRemoveNotificationConfirmationDialog(final Notification notification) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.remove_notification_question);

        // The notification travels with the request and comes back in onDeleteSuccess together
        // with the HTTP status code.
        builder.setPositiveButton(R.string.delete, (dialog, button) -> {
            ((HomeActivity) getActivity())
                    .addLaunchedRequest(DeleteNotificationRequest.send(NotificationsFragment.this, notification));
            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.alert_neg, (dialog, button) -> dialog.dismiss());

        builder.show();
    }

    @Override public void onMarkingReadError() {
        // do nothing at the moment ...
    }

    @Override public void onMarkedReadSuccess(int notificationId) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // The list may have been replaced since the click; for example, currentPosition 7 with
            // 5 items returns without a change.
            if (adapter.getCurrentList() == null || currentPosition >= adapter.getCurrentList().size()) return;
            Notification notification = (Notification) adapter.getCurrentList().get(currentPosition);
            // The id check guards against the position now holding a different notification; only
            // a matching one is flagged read and redrawn.
            if (notification.getId() == notificationId) {
                notification.setWasRead();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override public void onDeleteSuccess(Notification notification, int statusCode) {
        if (getActivity() == null) return;

        // A 404 for an unread notification only shows a toast. Any other code, including 404 for a
        // read one, reloads the list through fillView.
        if (statusCode == 404 && !notification.wasRead()) {
            getActivity().runOnUiThread(() -> Toast.makeText(
                    getActivity(),
                    R.string.error_notification_was_not_read,
                    Toast.LENGTH_LONG
            ).show());
        } else {
            // fillView touches views and LiveData observers, so it runs on the UI thread.
            getActivity().runOnUiThread(this::fillView);
        }
    }

    @Override public void onDeletingError() {
        if (getActivity() == null) return;

        getActivity().runOnUiThread(() -> {
            Toast.makeText(getActivity(), R.string.error_dialog, Toast.LENGTH_SHORT).show();
            // Redraws all rows after the failed deletion; the list itself is not reloaded.
            adapter.notifyDataSetChanged();
        });
    }

    @Override public void onDeleteNotificationsSuccess() {
        if (getActivity() == null) return;
        // Deleting all reloads the list from its first page.
        getActivity().runOnUiThread(this::fillView);
    }

    @Override public void onDeletingNotificationsError() {
        // Returns early when the fragment is detached.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_dialog)
                .setMessage(R.string.general)
                .setPositiveButton(R.string.ok, null)
                .show());
    }

    @Override public void onButtonClickRetryingPagingList() {
        // Asks the view model to repeat the failed page load for the list that is currently shown.
        notificationViewModel.retry();
    }
}
