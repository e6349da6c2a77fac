/*
 * Callbacks for a course page: its OTP dialog, the course to show, and the two payment starters.
 */
package com.tornevo.core.listener;

import com.tornevo.core.model.CourseModel;

public interface CourseDetailListener {

    void openOTPDialog();

    void hideOTPDialog();

    void setView(CourseModel courseModel);

    void startPayment();

    void startPayTMTransaction();
}
