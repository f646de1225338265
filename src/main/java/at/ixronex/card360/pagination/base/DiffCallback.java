/*
 * Item callback for the paging adapter: identity decides whether two items are the same item, and
 * equals decides whether their contents match.
 */
package at.ixronex.card360.pagination.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public class DiffCallback<T> extends DiffUtil.ItemCallback<T> {
    public DiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        // Reference check, so an equal but new object counts as a different item.
        return oldItem == newItem;
    }

    @Override
    public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        return oldItem.equals(newItem);
    }
}
