/*
 * Shows user-facing messages through the most recently registered activity. Activities are added
 * with addActivity and taken out with removeActivity or clearAll, and getActivity returns the last
 * one in the list. Toasts and dialogs are posted to that activity's UI thread. A successful card
 * download opens CardActivity directly; other results show an AlertDialog wrapped in a
 * CustomDialogFragment, or a toast of the enum name outside a FragmentActivity.
 */
package at.ixronex.card360.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import at.ixronex.card360.activities.CardActivity;
import at.ixronex.card360.enums.DownloadCardMessage;
import at.ixronex.card360.enums.TitleMessage;
import at.ixronex.card360.fragments.CustomDialogFragment;
import at.ixronex.card360.helper.CardId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Notifier {

    /**
     * Created lazily by getInstance and shared by every caller, so the activity list is
     * process-wide.
     */
    private static Notifier instance;

    /**
     * store a list of Activities to display Messages
     */
    private List<Activity> activityList = new ArrayList<>();

    /**
     * get the current Instance
     *
     * @return the current instance (Notifier)
     */
    public static Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    /**
     * Add activity to the list of activities used to display messages
     */
    public void addActivity(Activity activity) {
        // Locking on the list itself lets add, remove, clear and getActivity exclude one another.
        // Null and already-present activities are ignored, so each activity appears at most once.
        synchronized (activityList) {
            if (activity != null && !activityList.contains(activity)) {
                activityList.add(activity);
            }
        }
    }

    /**
     * Remove activity from the list of activities used to display messages
     */
    public void removeActivity(Activity activity) {
        synchronized (activityList) {
            // Removing through the iterator drops every entry equal to the argument without a
            // ConcurrentModificationException; a null argument matches nothing.
            Iterator<Activity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(activity)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Remove all activities
     */
    public void clearAll() {
        synchronized (activityList) {
            Iterator<Activity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }


    /**
     * Not synchronized itself; getActivity calls it while already holding the list lock.
     */
    protected int getSize() {
        return activityList.size();
    }

    /**
     * Returns the most recently added activity still listed, or null when none is registered. For
     * example, after adding A then B it returns B, and after removing B it returns A again.
     */
    public Activity getActivity() {
        synchronized (activityList) {
            if (activityList == null || activityList.isEmpty()) {
                return null;
            } else {
                return activityList.get(getSize() - 1);
            }
        }
    }

    /**
     * Show a Toast with long duration
     *
     * @param message text to show
     */
    public void showToastLong(final String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            // The activity found here only decides whether to post. The Runnable looks up the
            // current activity again, because registration may change before it runs, and skips
            // the toast if none is left.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Activity current = getActivity();
                    if (current != null) {
                        Toast.makeText(current, message,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Show a Toast with short duration
     *
     * @param message text to show
     */
    public void showToastShort(final String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            // Uses the same re-lookup as showToastLong, with Toast.LENGTH_SHORT.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Activity current = getActivity();
                    if (current != null) {
                        Toast.makeText(current, message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Overload without a card. It posts to the UI thread, then shows the dialog in a
     * FragmentActivity or, in any other activity, a long toast of the message's enum name. Nothing
     * is shown when no activity is registered or when the toast path gets a null message.
     */
    public void showCustomDialogFragment(final TitleMessage title, final DownloadCardMessage downloadMessage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (getActivity() instanceof FragmentActivity) {
                        showCustomDialogFragmentInternal(null, title, downloadMessage);
                    } else {
                        if (downloadMessage != null) {
                            showToastLong(downloadMessage.name());
                        }
                    }
                }
            });
        }
    }


    public void showCustomDialogFragment(final CardId cardid, final TitleMessage title, final DownloadCardMessage message) {
        if (getActivity() != null) {

            // On SUCCESS no dialog appears: CardActivity is started with the card's id and type as
            // extras and the current activity is finished, so cardid must be non-null here. This
            // path runs on the calling thread rather than being posted.
            if (message == DownloadCardMessage.SUCCESS) {
                Intent enterCardIntent = new Intent(getActivity(), CardActivity.class);
                enterCardIntent.putExtra("card_id", cardid.id());
                enterCardIntent.putExtra("cardtype", cardid.type());
                startActivity(enterCardIntent);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                // Any other message takes the same UI-thread path as the overload without a card,
                // passing cardid through to the dialog.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() instanceof FragmentActivity) {
                            showCustomDialogFragmentInternal(cardid, title, message);
                        } else {
                            if (message != null) {
                                showToastLong(message.name());
                            }
                        }
                    }
                });
            }

        }
    }


    /**
     * Shows a Custom Dialog Fragment for DownloadCardMessages and info
     * messages
     *
     * @param title:           Message title
     * @param downloadMessage: Messages, like success or failures from download
     *                         process
     */
    private void showCustomDialogFragmentInternal(final CardId cardid, final TitleMessage title, final DownloadCardMessage downloadMessage) {
        if (getActivity() instanceof FragmentActivity) {
            FragmentManager fgmanager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
            CustomDialogFragment dialog = new CustomDialogFragment();
            // The fragment is built first so that the dialog's button handler can dismiss it.
            AlertDialog customDialog = getCustomDialog(getActivity(), cardid, title, downloadMessage, dialog);

            if (customDialog != null) {
                dialog.setDialog(customDialog);
                dialog.show(fgmanager, "dialog_download_finished");
            }
        }
    }


    /**
     * Builds the dialog without showing it; title and downloadMessage supply its title and text
     * and must be non-null. On OK, a SUCCESS message opens CardActivity with the card's id and
     * type, so cardid must be set then, and the current activity is not finished. Any other
     * message only dismisses the fragment.
     */
    private AlertDialog getCustomDialog(Activity activity, final CardId cardid, TitleMessage title,
                                        final DownloadCardMessage downloadMessage, final CustomDialogFragment dialog) {
        return new AlertDialog.Builder(activity).setTitle(title.getTitle())
                .setMessage(downloadMessage.getError()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (downloadMessage == DownloadCardMessage.SUCCESS) {
                            Intent enterCardIntent = new Intent(getActivity(), CardActivity.class);
                            enterCardIntent.putExtra("card_id", cardid.id());
                            enterCardIntent.putExtra("cardtype", cardid.type());
                            startActivity(enterCardIntent);
                        } else
                            dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Starts the intent from the current activity, and does nothing when none is registered.
     */
    private void startActivity(Intent intent) {
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

}
