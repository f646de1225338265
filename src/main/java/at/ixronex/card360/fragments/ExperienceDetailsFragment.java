package at.ixronex.card360.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.models.ExperienceCategory;

/**
 * Shows one experience category, handed over in the arguments under ARG_EXPERIENCE: its name in
 * a header of the category's colour, the user's points in it and its description.
 */
public class ExperienceDetailsFragment extends Fragment {

    static final String ARG_EXPERIENCE = "experience";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_experience_details, container, false);

        view.findViewById(R.id.iv_back_button).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        ExperienceCategory experience = getArguments() != null
                ? (ExperienceCategory) getArguments().getSerializable(ARG_EXPERIENCE) : null;
        if (experience != null) {
            ((TextView) view.findViewById(R.id.tv_experience_name)).setText(experience.getName());
            ((TextView) view.findViewById(R.id.tv_experience_points))
                    .setText(getString(R.string.experiences_points, experience.getPoints()));
            ((TextView) view.findViewById(R.id.tv_experience_description)).setText(experience.getDescription());
            Integer color = parseColor(experience.getColor());
            if (color != null) {
                view.findViewById(R.id.ll_experience_header).setBackgroundColor(color);
            }
        }
        return view;
    }

    /**
     * The category colour as sent ("#RRGGBB"), or null when it is missing or not a colour.
     */
    static Integer parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
