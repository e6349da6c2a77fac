package com.tornevo.core.listener;

import android.app.Activity;

/**
 * A payment starter without the study-material choice. No screen of this code implements it.
 */
public interface GoogleDriveCourseListener {

    void startPayment(int itemId, int itemType, String desc, String amount, Activity activity);

    void startPayTMTransaction(int itemId, String amount, int itemType);
}
