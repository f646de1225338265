/*
 * Gives each new view one load of the experience categories, then shows them in a ListView through
 * the private adapter. onAttach picks the listener, and onCreateView binds the views, wires the
 * clicks and sends the request with this fragment as its callback. The request callbacks move to
 * the UI thread and then either install the adapter or show the error text. They use the view
 * fields set in onCreateView, so they rely on it having run first.
 */
package at.ixronex.card360.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.models.ExperienceCategory;
import at.ixronex.card360.requests.ExperiencesRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's experience categories with the points collected in each, loaded through
 * ExperiencesRequest when the view is created. A row opens its details and the button the full
 * points history, both through the Listener: the parent fragment if it is one, else the activity.
 */
public class ExperiencesFragment extends Fragment implements ExperiencesRequest.Listener {

    /**
     * Implemented by whichever host should open the detail screen and the full history.
     */
    public interface Listener {
        void onExperienceItemClick(Bundle itemBundle);

        void onProceedToUserExperiences();
    }

    private Listener listener;
    private ListView lvExperiences;
    private TextView tvError;
    private View progress;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment wins over the activity. If neither implements Listener, listener
        // stays null and both clicks are ignored.
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_experiences, container, false);
        lvExperiences = view.findViewById(R.id.lv_experiences);
        tvError = view.findViewById(R.id.tv_experiences_error);
        progress = view.findViewById(R.id.pb_experiences);

        lvExperiences.setOnItemClickListener((parent, row, position, id) -> {
            Bundle itemBundle = new Bundle();
            // The key is the one ExperienceDetailsFragment reads from its arguments, so this
            // bundle can serve as that fragment's arguments. The cast holds because the adapter
            // only holds ExperienceCategory items.
            itemBundle.putSerializable(ExperienceDetailsFragment.ARG_EXPERIENCE,
                    (ExperienceCategory) parent.getItemAtPosition(position));
            if (listener != null) {
                listener.onExperienceItemClick(itemBundle);
            }
        });
        view.findViewById(R.id.btn_experiences_all).setOnClickListener(v -> {
            if (listener != null) {
                listener.onProceedToUserExperiences();
            }
        });

        // Each view creation sends a new request, so a recreated view loads the list again.
        ExperiencesRequest.send(this);
        return view;
    }

    /**
     * Results arrive off the main thread; they are dropped once the fragment is detached.
     */
    @Override
    public void onUserExperiences(List<ExperienceCategory> categories) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // The progress indicator is hidden on success and on every error path alike.
            progress.setVisibility(View.GONE);
            // A null result becomes an empty list, which shows no rows rather than failing. The
            // error text stays hidden in this case.
            lvExperiences.setAdapter(new ExperiencesAdapter(lvExperiences.getContext(),
                    categories != null ? categories : new ArrayList<>()));
        });
    }

    @Override
    public void onExperiencesError() {
        // Server errors and connection errors end in the same error display.
        showError();
    }

    @Override
    public void onConnectionError() {
        showError();
    }

    private void showError() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            progress.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
        });
    }

    private static class ExperiencesAdapter extends ArrayAdapter<ExperienceCategory> {

        ExperiencesAdapter(@NonNull Context context, @NonNull List<ExperienceCategory> categories) {
            super(context, R.layout.item_experience, categories);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_experience, parent, false);
            }
            ExperienceCategory item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_experience_name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.tv_experience_points))
                    .setText(getContext().getString(R.string.experiences_points, item.getPoints()));
            Integer color = ExperienceDetailsFragment.parseColor(item.getColor());
            // A colour that is missing or cannot be parsed falls back to the app's blue.
            convertView.findViewById(R.id.v_experience_color)
                    .setBackgroundColor(color != null ? color : getContext().getColor(R.color.blue));
            return convertView;
        }
    }
}
