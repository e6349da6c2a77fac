/*
 * Builds the home screen from three sources: the course list, watched through an activity-scoped
 * CourseViewModel and redrawn whole on each change; the current-affair list, which
 * CurrentAffairsViewModel pushes back through this activity as its CurrentAffairBytesListener; and
 * a button to the catalogue. Tapping a course opens SliderCourseActivity for that id. The
 * CommonListener side handles an empty result by showing a message, and a logout by clearing the
 * login and returning to the splash screen.
 */
package com.tornevo.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.tornevo.core.R;
import com.tornevo.core.listener.CommonListener;
import com.tornevo.core.listener.CurrentAffairBytesListener;
import com.tornevo.core.model.CourseModel;
import com.tornevo.core.model.CurrentAffairBytesModel;
import com.tornevo.core.utils.LoginManager;
import com.tornevo.core.utils.Tools;
import com.tornevo.core.viewmodel.CourseViewModel;
import com.tornevo.core.viewmodel.CurrentAffairsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The home: the courses, the current-affair bytes (cached first, then the server's first page) and the catalogue.
 */
public class MainActivity extends CustomAppCompatActivity implements CommonListener, CurrentAffairBytesListener {

    private LinearLayout courseList, bytesList;
    private TextView noResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        courseList = findViewById(R.id.course_list);
        bytesList = findViewById(R.id.bytes_list);
        noResult = findViewById(R.id.no_result);
        findViewById(R.id.open_catalogue).setOnClickListener(v -> startActivity(new Intent(this, CategorizedCourseActivity.class)));

        CourseViewModel courseViewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        // The observer is tied to this activity's lifecycle, so LiveData stops calling showCourses
        // once the activity is destroyed.
        courseViewModel.getCourses().observe(this, this::showCourses);
        courseViewModel.fetchAllCourses(this);

        CurrentAffairsViewModel currentAffairsViewModel = ViewModelProviders.of(this).get(CurrentAffairsViewModel.class);
        currentAffairsViewModel.getByteList(this);
        // Asks for the list from offset 0; the answer comes back through setBytes or
        // setLayoutForApiError.
        currentAffairsViewModel.currentAffairBytes(this, 0);
    }

    private void showCourses(List<CourseModel> courses) {
        // Old rows are cleared first, so each LiveData update replaces the list instead of
        // appending to it.
        courseList.removeAllViews();
        for (CourseModel course : courses) {
            Tools.addRow(courseList, course.getCourseName() + " — ₹" + course.getPrice(), v -> {
                Intent intent = new Intent(this, SliderCourseActivity.class);
                intent.putExtra("id", course.getId());
                // Marks that the course screen is opened from a course row; the course id travels
                // under the key id.
                intent.putExtra("fromCourse", true);
                startActivity(intent);
            });
        }
    }

    @Override
    public void setBytes(ArrayList<CurrentAffairBytesModel> currentAffairBytesModelList) {
        bytesList.removeAllViews();
        for (CurrentAffairBytesModel bytesModel : currentAffairBytesModelList) {
            Tools.addRow(bytesList, bytesModel.getTitle() + "\n" + bytesModel.getDescription(), null);
        }
    }

    @Override
    public void setLayoutForApiError(String message) {
        // The error message takes the place of any items shown before, as a single row.
        bytesList.removeAllViews();
        Tools.addRow(bytesList, message, null);
    }

    @Override
    public void setLayoutForNoResult(String message) {
        noResult.setText(message);
        noResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void logout() {
        new LoginManager(this).logout();
        // The splash screen opens the home only when LoginManager reports a login, so the logout
        // has to come before starting it.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
