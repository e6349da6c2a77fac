/*
 * Shows the course that the catalogue list stored in the activity-scoped CourseViewModel, and
 * routes its buy button to the host activity through CourseListener.
 */
package com.tornevo.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.tornevo.core.R;
import com.tornevo.core.listener.CourseListener;
import com.tornevo.core.model.CourseModel;
import com.tornevo.core.viewmodel.CourseViewModel;

/**
 * The selected course, with the same buy button as the course page.
 */
public class CourseDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);
        CourseModel course = ViewModelProviders.of(requireActivity()).get(CourseViewModel.class).getSelectedCourse();
        // With no selected course, the layout is returned unfilled and the button gets no
        // listener.
        if (course == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.name)).setText(course.getCourseName());
        ((TextView) view.findViewById(R.id.price)).setText("₹" + course.getPrice());
        ((TextView) view.findViewById(R.id.description)).setText(course.getCourseDescription());
        view.findViewById(R.id.buy_button).setOnClickListener(v -> {
            CourseListener courseListener = (CourseListener) requireActivity();
            // Three cases are checked in order. A bought or free course opens. A course whose
            // study-material id parses above zero and whose material is present is offered the
            // e-book first. Any other course goes straight to payment as item type 1 with no study
            // material. For example, studyMaterialID "0" leads to payment, while "5" with material
            // present leads to the popup; a non-numeric id throws NumberFormatException.
            if (course.isBoughtOrFree()) {
                courseListener.nextActivity(course.getId(), course.getTest_series_id(), course.getIsPaid());
            } else if (course.getStudyMaterialID() != null && Integer.parseInt(course.getStudyMaterialID()) > 0 && course.getStudyMaterial() != null) {
                courseListener.showEBookSelectionPopup(course);
            } else {
                courseListener.showBottomPaymentDialog(Integer.parseInt(course.getId()), 1, course.getCourseName(), course, requireActivity(), 0);
            }
        });
        return view;
    }
}
