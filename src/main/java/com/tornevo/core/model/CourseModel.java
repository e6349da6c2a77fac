/*
 * Holds one course as the course endpoints return it. Every value, even ids, prices and counts, is
 * kept as a string, so callers parse what they need, as CourseDetailFragment does with the id and
 * studyMaterialID. The e-book offer needs both studyMaterialID and the nested studyMaterial.
 */
package com.tornevo.core.model;

/**
 * A course as the backend sends it. isPaid is "1" when this user has bought it; a price of "0" is a free course.
 */
public class CourseModel {

    private String id;
    private String courseName;
    private String courseDescription;
    private String courseThumbnail;
    private String courseDemoVideo;
    private String price;
    private String mrp;
    private String isPaid;
    /**
     * Passed as the test id when a bought or free course is opened.
     */
    private String test_series_id;
    private String studyMaterialID;
    private StudyMaterialModel studyMaterial;
    private String videoCount;
    private String pdfCount;
    private String testCount;
    private String courseFeature1;
    private String courseFeature2;
    private String courseFeature3;
    private String courseFeature4;
    private String courseFeature5;
    private String demoEnabled;

    public String getId() {
        return id;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public String getCourseThumbnail() {
        return courseThumbnail;
    }

    public String getCourseDemoVideo() {
        return courseDemoVideo;
    }

    public String getPrice() {
        return price;
    }

    public String getMrp() {
        return mrp;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public String getTest_series_id() {
        return test_series_id;
    }

    public String getStudyMaterialID() {
        return studyMaterialID;
    }

    public StudyMaterialModel getStudyMaterial() {
        return studyMaterial;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public String getPdfCount() {
        return pdfCount;
    }

    public String getTestCount() {
        return testCount;
    }

    public String getCourseFeature1() {
        return courseFeature1;
    }

    public String getCourseFeature2() {
        return courseFeature2;
    }

    public String getCourseFeature3() {
        return courseFeature3;
    }

    public String getCourseFeature4() {
        return courseFeature4;
    }

    public String getCourseFeature5() {
        return courseFeature5;
    }

    public String getDemoEnabled() {
        return demoEnabled;
    }

    /**
     * A bought or free course opens directly instead of being sold.
     */
    public boolean isBoughtOrFree() {
        // Both checks use exact string equality with the constant first, so a null isPaid or price
        // simply counts as no match. For example, isPaid "0" with price "499" gives false, and
        // isPaid null with price "0" gives true; a price of "0.00" is not treated as free here.
        return "1".equals(isPaid) || "0".equals(price);
    }
}
