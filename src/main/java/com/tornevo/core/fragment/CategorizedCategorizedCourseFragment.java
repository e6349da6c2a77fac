/*
 * Shows the catalogue's courses and combos and hands every tap to the host activity through
 * CourseListener, so the host must implement that interface or the cast throws. Both view models
 * come from the activity, not the fragment, so a course or combo selected here can be read by
 * CourseDetailFragment and by the payment flow. The combo view model reports back through this
 * fragment's ComboListener methods.
 */
package com.tornevo.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.tornevo.core.R;
import com.tornevo.core.listener.ComboListener;
import com.tornevo.core.listener.CourseListener;
import com.tornevo.core.model.ComboModel;
import com.tornevo.core.model.CourseModel;
import com.tornevo.core.utils.Tools;
import com.tornevo.core.viewmodel.ComboViewModel;
import com.tornevo.core.viewmodel.CourseViewModel;

import java.util.List;

/**
 * The catalogue's list: the courses its activity fetched, and the combos (cached first, then fetched).
 */
public class CategorizedCategorizedCourseFragment extends Fragment implements ComboListener {

    private LinearLayout courseList, comboList;
    private TextView noConnection;
    private CourseViewModel courseViewModel;
    private ComboViewModel comboViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_list, container, false);
        courseList = view.findViewById(R.id.course_list);
        comboList = view.findViewById(R.id.combo_list);
        noConnection = view.findViewById(R.id.no_connection);
        courseViewModel = ViewModelProviders.of(requireActivity()).get(CourseViewModel.class);
        comboViewModel = ViewModelProviders.of(requireActivity()).get(ComboViewModel.class);
        // Observing with the view's lifecycle removes the observer when the view is destroyed, so
        // a recreated view does not collect duplicate observers.
        courseViewModel.getCourses().observe(getViewLifecycleOwner(), this::showCourses);
        setCombos(comboViewModel.getCombo());
        comboViewModel.fetchCombos(this);
        return view;
    }

    private void showCourses(List<CourseModel> courses) {
        courseList.removeAllViews();
        for (CourseModel course : courses) {
            Tools.addRow(courseList, course.getCourseName() + " — ₹" + course.getPrice(), v -> {
                CourseListener courseListener = (CourseListener) requireActivity();
                if (course.isBoughtOrFree()) {
                    courseListener.nextActivity(course, course.getId(), course.getTest_series_id(), course.getIsPaid());
                } else {
                    // The course is stored before the switch because CourseDetailFragment reads
                    // the selected course when it builds its view, and shows an empty layout if
                    // none is set.
                    courseViewModel.setSelectedCourse(course);
                    courseListener.moveToCourseDetailFragment();
                }
            });
        }
    }

    @Override
    public void setCombos(List<ComboModel> comboModelList) {
        // A list arriving hides any earlier no-connection notice.
        noConnection.setVisibility(View.GONE);
        comboList.removeAllViews();
        for (ComboModel combo : comboModelList) {
            Tools.addRow(comboList, combo.getName() + " — ₹" + combo.getPrice() + " · " + getString(R.string.buy_now), v -> {
                // The combo is selected before the payment dialog opens. Its id must be numeric
                // text, since Integer.parseInt throws on anything else, and the study-material
                // flag is passed as 0.
                comboViewModel.setSelectedCombo(combo);
                ((CourseListener) requireActivity()).showBottomPaymentDialog(Integer.parseInt(combo.getId()), combo.getPrice(), requireActivity(), 0);
            });
        }
    }

    @Override
    public void setLayoutForNoConnection() {
        noConnection.setVisibility(View.VISIBLE);
    }
}
