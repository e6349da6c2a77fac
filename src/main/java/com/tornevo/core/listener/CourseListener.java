/*
 * The catalogue list calls the nextActivity that takes the model, and CourseDetailFragment calls
 * the shorter one. Both fragments pass isStudyMaterialSelected as 0 when they open the payment
 * dialog.
 */
package com.tornevo.core.listener;

import android.app.Activity;

import com.tornevo.core.model.CourseModel;

/**
 * What the catalogue's fragments and the payment flow call on the catalogue activity.
 */
public interface CourseListener {

    void moveToCourseDetailFragment();

    void nextActivity(CourseModel courseModel, String id, String testid, String isPurchased);

    void nextActivity(String id, String testid, String isPurchased);

    void showEBookSelectionPopup(CourseModel courseModel);

    void showBottomPaymentDialog(int itemId, int itemType, String desc, CourseModel courseModel, Activity activity, int isStudyMaterialSelected);

    /**
     * The combo overload takes the price as text and no item type.
     */
    void showBottomPaymentDialog(int comboId, String amount, Activity activity, int isStudyMaterialSelected);

    void startPayment(int itemId, int itemType, String desc, String amount, Activity activity, int isStudyMaterialSelected);

    /**
     * The amount is text here, as in startPayment above it.
     */
    void startPayTMTransaction(int itemId, String amount, int itemType, int isStudyMaterialSelected);
}
