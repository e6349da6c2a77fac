package com.tornevo.core.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tornevo.core.R;

/**
 * Entry to a bought or free course; the course's content screens are outside this code.
 */
public class MyCourseActivity extends CustomAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView courseView = new TextView(this);
        courseView.setPadding(32, 32, 32, 32);
        courseView.setText(getString(R.string.course_id, getIntent().getStringExtra("courseid")));
        setContentView(courseView);
    }
}
