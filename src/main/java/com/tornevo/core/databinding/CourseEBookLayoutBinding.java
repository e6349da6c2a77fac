/*
 * Gives typed access to the views of the e-book offer layout, each found once by id right after
 * the layout is inflated. The only way to get an instance is inflate; the views are then read from
 * the public fields, and the whole layout from getRoot.
 */
package com.tornevo.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornevo.core.R;

/**
 * View binding for res/layout/course_e_book_layout.xml.
 */
public final class CourseEBookLayoutBinding {

    private final View rootView;
    public final ImageView comboBookImage;
    public final TextView comboBookTitle;
    public final TextView comboBookPrice;
    public final TextView comboBookOfferPrice;
    public final Button comboBookSkip;
    public final Button comboBookProceed;

    private CourseEBookLayoutBinding(View rootView) {
        this.rootView = rootView;
        comboBookImage = rootView.findViewById(R.id.combo_book_image);
        comboBookTitle = rootView.findViewById(R.id.combo_book_title);
        comboBookPrice = rootView.findViewById(R.id.combo_book_price);
        comboBookOfferPrice = rootView.findViewById(R.id.combo_book_offer_price);
        comboBookSkip = rootView.findViewById(R.id.combo_book_skip);
        comboBookProceed = rootView.findViewById(R.id.combo_book_proceed);
    }

    public static CourseEBookLayoutBinding inflate(LayoutInflater inflater) {
        // No parent is given and nothing is attached, so the caller has to add getRoot to a window
        // or container itself.
        return new CourseEBookLayoutBinding(inflater.inflate(R.layout.course_e_book_layout, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
