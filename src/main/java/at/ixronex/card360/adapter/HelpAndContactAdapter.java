/*
 * Shows a list of strings as help-and-contact rows, writing each string into the row's headline.
 * It fills GenericAdapter's hooks: every row uses one layout, and holders are bound with
 * ButterKnife and stored as the row view's tag for reuse. The background hook does nothing.
 */
package at.ixronex.card360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import at.ixronex.card360.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class HelpAndContactAdapter extends GenericAdapter<String> {

    protected static final String TAG = GenericAdapter.class.getSimpleName();

    static class ViewHolder extends GenericAdapter.ViewHolder {
        @BindView(R.id.category)
        TextView headline;

        public ViewHolder(View rowView) {
            super();
            ButterKnife.bind(this, rowView);
        }
    }

    public HelpAndContactAdapter(Context context, List<String> objects) {
        // An empty list is passed on as null, which GenericAdapter.addAll treats as nothing to
        // add.
        super(context, objects == null || objects.isEmpty() ? null : objects);
    }

    @Override
    protected void updateView(RowView<String> view, final int position, GenericAdapter.ViewHolder holder) {
        // Reads the string through getItem rather than the given RowView; both refer to the same
        // row at this position.
        String item = (String) getItem(position);

        if (item == null) {
            return;
        }

        ViewHolder myViewHolder = (ViewHolder) holder;
        // A null holder, as when no row could be inflated, leaves the row untouched.
        if (myViewHolder == null) {
            return;
        }
        updateHolderTitle(myViewHolder, item);
    }

    private void updateHolderTitle(HelpAndContactAdapter.ViewHolder myViewHolder, String item) {
        if (myViewHolder != null && item != null) {
            myViewHolder.headline.setText(item);
        }
    }

    @Override
    protected GenericAdapter.ViewHolder getViewHolder(View view) {
        return (HelpAndContactAdapter.ViewHolder) view.getTag();
    }

    @Override
    protected GenericAdapter.ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new HelpAndContactAdapter.ViewHolder(view);
        // Storing the holder as the tag is what lets getViewHolder recover it when the row is
        // recycled.
        view.setTag(viewHolder);

        return viewHolder;
    }

    @SuppressWarnings("Convert2Diamond")
    @Override
    protected RowView<String> createRowView(String object) {
        return new RowView<String>(object);
    }

    @Override
    protected int getResource(int position) {
        return R.layout.adapter_help_and_contact;
    }

    @Override
    protected void updateBackgroundResource(GenericAdapter.ViewHolder holder, int position) {
    }

    @Override
    protected LayoutInflater getInflater() {
        // A new inflater is obtained from the adapter's context on every call.
        return LayoutInflater.from(getContext());
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
