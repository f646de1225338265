/*
 * Adds one status row after the paged items while networkState is set and is not LOADED.
 * getItemCount counts that row, and setNetworkState sends the matching insert, remove or change
 * notice. bindViewHolderNetworkState shows a spinner or a retry button, and the button calls back
 * through onRetryClickBaseAdapterListener.
 */
package at.ixronex.card360.pagination.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.pagination.data.NetworkState;
import at.ixronex.card360.pagination.data.Status;

public abstract class BasePagedListAdapter<T, ViewHolder extends RecyclerView.ViewHolder> extends PagedListAdapter<T, ViewHolder> {

    public static final int TYPE_BODY = 1;
    public static final int TYPE_NETWORK_STATE = 2;


    /**
     * Null until first set, and null counts as no extra row.
     */
    private NetworkState networkState;
    private onRetryClickBaseAdapterListener onRetryClickBaseAdapterListener;

    protected BasePagedListAdapter() {
        super(new DiffCallback<>());
    }

    protected void bindViewHolderNetworkState(RecyclerView.ViewHolder holder) {
        ViewHolderNetworkState viewHolderNetworkState = (ViewHolderNetworkState) holder;
        viewHolderNetworkState.btnRetry.setVisibility((networkState.getStatus() == Status.FAILED) ? View.VISIBLE : View.GONE);
        viewHolderNetworkState.pbLoading.setVisibility((networkState.getStatus() == Status.RUNNING) ? View.VISIBLE : View.GONE);
        // The listener must be set before the first click, because the handler calls it without a
        // null check.
        viewHolderNetworkState.btnRetry.setOnClickListener(view -> onRetryClickBaseAdapterListener.onButtonClickRetryingPagingList());
    }

    public void setNetworkState(NetworkState newNetworkState) {
        // Ignored while the list is null or empty, and in that case the new state is not stored
        // either.
        if (getCurrentList() != null) {
            if (getCurrentList().size() != 0) {
                NetworkState previousState = this.networkState;
                boolean previousExtraRow = hasExtraRow();
                this.networkState = newNetworkState;
                boolean newExtraRow = hasExtraRow();
                if (previousExtraRow != newExtraRow) {
                    if (previousExtraRow) {
                        // super.getItemCount() is the number of data items, which is also the
                        // status row's position: with 25 items the row sits at 25.
                        notifyItemRemoved(super.getItemCount());
                    } else {
                        notifyItemInserted(super.getItemCount());
                    }
                } else if (newExtraRow && previousState != newNetworkState) {
                    // The row stays but the state object changed (a reference comparison), so only
                    // the last position is redrawn.
                    notifyItemChanged(getItemCount() - 1);
                }
            }

        }
    }

    public static class ViewHolderNetworkState extends RecyclerView.ViewHolder {
        ImageButton btnRetry;
        ProgressBar pbLoading;

        public ViewHolderNetworkState(View itemView) {
            super(itemView);
            btnRetry = itemView.findViewById(R.id.btn_retry);
            pbLoading = itemView.findViewById(R.id.pb_loading);
        }
    }


    public void clear() {
        // Only notifies the removal; the current PagedList itself stays in place.
        notifyItemRangeRemoved(0, getCurrentList().size());
    }

    public void setOnRetryClickBaseAdapterListener(BasePagedListAdapter.onRetryClickBaseAdapterListener onRetryClickBaseAdapterListener) {
        this.onRetryClickBaseAdapterListener = onRetryClickBaseAdapterListener;
    }

    public interface onRetryClickBaseAdapterListener {
        void onButtonClickRetryingPagingList();
    }


    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    protected boolean hasExtraRow() {
        return networkState != null && networkState != NetworkState.LOADED;
    }

}
