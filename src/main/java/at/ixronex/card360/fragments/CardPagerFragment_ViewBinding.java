/*
 * Binds a CardPagerFragment to its layout: the constructor looks up the time text view and the
 * close button in the given root view, and sends button clicks to onClickedClose. unbind reverses
 * both steps and may run only once.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.widget.TextView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Viewbinder to inject views needed.
 */
public class CardPagerFragment_ViewBinding implements Unbinder
{
	private CardPagerFragment target;

	/**
	 * Kept so that unbind can remove the click listener from the close button.
	 */
	private View view7f080091;

	public CardPagerFragment_ViewBinding(CardPagerFragment target, View source)
	{
		this.target = target;

		View view;
		// A view that is missing or of the wrong type fails here, and the quoted text names the
		// field in that error.
		target.mTime = Utils.findRequiredViewAsType(source, R.id.time_task, "field 'mTime'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClickedClose'");
		view7f080091 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0)
			{
				target.onClickedClose();
			}
		});
	}

	@Override
	public void unbind()
	{
		CardPagerFragment target = this.target;
		// A second unbind stops here because the first one set target to null.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mTime = null;

		view7f080091.setOnClickListener(null);
		view7f080091 = null;
	}
}
