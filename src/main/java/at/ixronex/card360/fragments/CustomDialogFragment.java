package at.ixronex.card360.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Utility fragment to show dialogs.
 */
public class CustomDialogFragment extends DialogFragment
{

	private Dialog mDialog = null;

	/**
	 * Must be set before the fragment is shown; onCreateDialog returns it unchanged, even null.
	 */
	public void setDialog(Dialog dialog)
	{
		mDialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return mDialog;
	}

}
