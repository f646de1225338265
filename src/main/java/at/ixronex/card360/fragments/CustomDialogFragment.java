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
	 * Must be set before the fragment is shown; onCreateDialog returns it unchanged.
	 */
	public void setDialog(Dialog dialog)
	{
		mDialog = dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only setDialog gives the dialog, so a fragment that the system rebuilt has none: it
		// closes without showing.
		if (mDialog == null)
		{
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return mDialog;
	}

}
