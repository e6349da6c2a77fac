/*
 * Wraps the course list that both the courses and course endpoints return under data.
 */
package com.tornevo.core.communication;

import com.tornevo.core.model.CourseModel;

import java.util.List;

public class SliderCourseResponse {

    private List<CourseModel> data;

    public List<CourseModel> getData() {
        return data;
    }
}
