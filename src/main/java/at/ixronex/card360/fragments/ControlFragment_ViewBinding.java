/*
 * Binds a ControlFragment to its layout. The constructor looks up each required view in the given
 * root and assigns it to the fragment's field, and it connects the feedback and QR code containers
 * to onClickGoToFeedback and onClickShowQRCode. unbind sets every bound field to null, removes
 * both click listeners, and may run only once. The fragment itself sets mAge and mWKOLogo to null
 * in onStop, so those two fields can already be null when unbind runs.
 */
package at.ixronex.card360.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.ixronex.card360.R;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.RotatedButtons;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Viewbinder to inject views needed.
 */
public class ControlFragment_ViewBinding implements Unbinder
{
	private ControlFragment target;

	/**
	 * The two clickable views, kept so that unbind can remove their listeners.
	 */
	private View view7f080189;
	private View view7f080197;

	public ControlFragment_ViewBinding(ControlFragment target, View source)
	{
		this.target = target;

		View view;
		// A view that is missing or of the wrong type fails here, and the quoted text names the
		// field in that error.
		target.mAge = Utils.findRequiredViewAsType(source, R.id.age, "field 'mAge'", ViewGroup.class);
		target.rivAvatar = Utils.findRequiredViewAsType(source, R.id.riv_avatar, "field 'rivAvatar'", RoundedImageView.class);
		target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", ImageView.class);
		target.mFirstName = Utils.findRequiredViewAsType(source, R.id.firstname, "field 'mFirstName'", CustomTextViewBloggerSansBold.class);
		target.mSurname = Utils.findRequiredViewAsType(source, R.id.surname, "field 'mSurname'", CustomTextViewBloggerSansBold.class);
		target.mPolizeiLogo = Utils.findRequiredView(source, R.id.logo_polizei, "field 'mPolizeiLogo'");
		target.mWKOLogo = Utils.findRequiredView(source, R.id.logo_wko, "field 'mWKOLogo'");
		target.mLogo = Utils.findRequiredView(source, R.id.logo, "field 'mLogo'");
		target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", ViewGroup.class);
		target.ll2Buttons = Utils.findRequiredViewAsType(source, R.id.ll_2_buttons, "field 'll2Buttons'", RotatedButtons.class);
		// One lookup serves both the field and the click handler, and castView then checks that
		// the view is a LinearLayout.
		view = Utils.findRequiredView(source, R.id.ll_feedback_show, "field 'llFeedbackShow' and method 'onClickGoToFeedback'");
		target.llFeedbackShow = Utils.castView(view, R.id.ll_feedback_show, "field 'llFeedbackShow'", LinearLayout.class);
		view7f080189 = view;
		// The debouncing listener drops clicks that arrive in quick succession, so a fast double
		// tap does not open the feedback screen twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0)
			{
				target.onClickGoToFeedback();
			}
		});
		view = Utils.findRequiredView(source, R.id.ll_qr_code_show, "field 'llQRCodeShow' and method 'onClickShowQRCode'");
		target.llQRCodeShow = Utils.castView(view, R.id.ll_qr_code_show, "field 'llQRCodeShow'", LinearLayout.class);
		view7f080197 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0)
			{
				target.onClickShowQRCode();
			}
		});
	}

	@Override
	public void unbind()
	{
		ControlFragment target = this.target;
		// A second unbind stops here because the first one set target to null.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mAge = null;
		target.rivAvatar = null;
		target.card = null;
		target.mFirstName = null;
		target.mSurname = null;
		target.mPolizeiLogo = null;
		target.mWKOLogo = null;
		target.mLogo = null;
		target.mRootView = null;
		target.ll2Buttons = null;
		target.llFeedbackShow = null;
		target.llQRCodeShow = null;

		view7f080189.setOnClickListener(null);
		view7f080189 = null;
		view7f080197.setOnClickListener(null);
		view7f080197 = null;
	}
}
