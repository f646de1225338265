/*
 * Base list adapter that wraps each item in a RowView and leaves layout, holder handling and row
 * filling to subclasses. getView takes the row under adapterLock, then either inflates a new view
 * from getInflater and getResource or reuses convertView. It creates or recovers the holder, sets
 * the background by row parity, and finally calls updateView. addAll and add guard the row list
 * with adapterLock and skip duplicates.
 */
package at.ixronex.card360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("Convert2Diamond")
public abstract class GenericAdapter<T> extends BaseAdapter {

	private static final String TAG = GenericAdapter.class.getSimpleName();
	
	/**
	 * Protected so subclasses can guard the row list with the same monitor.
	 */
	protected final Object adapterLock = new Object();
	
	protected Context context;
	private List<RowView<T>> rowViews = null;
	
	public GenericAdapter(Context context, List<T> objects) {
		this.context = context;
		this.rowViews = new ArrayList<RowView<T>>();
		// Runs the abstract createRowView during construction, before subclass fields are
		// initialised.
		addAll(objects);
	}
	
	protected void addAll(List<T> items) {
		
		synchronized (adapterLock) {
			// A null list adds nothing and leaves the adapter empty.
			if (items == null)
				return;
			
			for (T item : items) {
				// Duplicates are matched by equals on the wrapped object, against earlier rows and
				// within items itself; ["a","b","a"] gives two rows. addAll does not call
				// notifyDataSetChanged.
				if (!isObjectInList(item)) {
					rowViews.add(createRowView(item));							
				}
			}
		}			
	}
	
	protected boolean isObjectInList(final T item) {
		boolean result = false;
		
		for (final RowView<T> view : rowViews) {
			if (view.getObject().equals((item))) {
				result = true;
			}
		}
		
		return result;
	}
	
	protected void add(T item) {
		synchronized (adapterLock) {
			boolean updated = false;
			
			if (item != null && getItems() != null) {
				final RowView<T> rowView = createRowView(item);
				// Unlike addAll, this detects duplicates with RowView's own equality through
				// contains. The adapter is refreshed only when a row was actually added.
				if (!rowViews.contains(rowView)) {
					rowViews.add(rowView);
					updated = true;
				}
			}
			
			if (updated)
				notifyDataSetChanged();
		}
	}
	
	protected List<RowView<T>> getItems() {
		return this.rowViews;
	}

	@Override
	public int getCount() {
		return this.rowViews.size();
	}
	
	protected Context getContext() {
		return this.context;
	}

	@Override
	public Object getItem(int position) {
		return this.rowViews.get(position).getObject();

	}

	protected RowView<T> getRowAtPosition(int position) {
		return this.rowViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		RowView<T> myView = null;
		
		synchronized (this.adapterLock) {
			myView = this.getItems().get(position);
		}

		ViewHolder holder = null;

		// Without a recycled view and with a null inflater, rowView and holder stay null, and null
		// is returned after the subclass hooks run.
		if (convertView == null) {
			LayoutInflater inflater = this.getInflater();
			
			if (inflater != null) {
				rowView = inflater.inflate(this.getResource(position), null, false);
				
				holder = (ViewHolder) this.createViewHolder(rowView);
			}
		} else {
			// A recycled row already carries its holder, which getViewHolder must recover from the
			// view.
			rowView = convertView;
			
			// set the holders information into the holder
			holder = (ViewHolder) this.getViewHolder(rowView);
		}

		// change background of alternate rows
		this.updateBackgroundResource(holder, position % 2);
				
		// hand the views back to the subclasses, so that they can be customized 
		this.updateView(myView, position, holder);
		
		return rowView;
	}

	protected abstract LayoutInflater getInflater();
	/**
	 * getView casts whatever these return, so createViewHolder must store the holder where
	 * getViewHolder later finds it.
	 */
	protected abstract ViewHolder getViewHolder(View view);
	protected abstract ViewHolder createViewHolder(View view);
	protected abstract RowView<T> createRowView(T object);
	protected abstract int getResource(int position);
	/**
	 * Called after updateBackgroundResource has received position % 2, so that hook gets a parity
	 * rather than an index; row 5 passes 1.
	 */
	protected abstract void updateView(final RowView<T> view, final int position, ViewHolder holder);
	// this must be implemented in subclasses
	protected abstract void updateBackgroundResource(ViewHolder holder, int position);
	
	@SuppressWarnings("unused")
	protected static class ViewHolder {}
}
