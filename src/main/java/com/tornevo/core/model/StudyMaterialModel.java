package com.tornevo.core.model;

/**
 * The e-book offered with a course: its full price and the discounted price charged with the course.
 */
public class StudyMaterialModel {

    private String title;
    private String price;
    private String discountPrice;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getImage() {
        return image;
    }
}
