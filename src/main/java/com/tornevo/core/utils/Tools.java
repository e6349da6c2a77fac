/*
 * Builds simple views: loads an image from a URL with Glide, and appends rows of text to a
 * container.
 */
package com.tornevo.core.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tornevo.core.R;

public class Tools {

    public static void displayImageOriginal(Context context, ImageView imageView, String url) {
        // The placeholder drawable is shown until Glide has loaded the image.
        Glide.with(context).load(url).placeholder(R.drawable.sample_image_placeholder).into(imageView);
    }

    /**
     * Adds a line of text to a list; with a click listener it is a tappable row.
     */
    public static TextView addRow(ViewGroup parent, CharSequence text, View.OnClickListener onClickListener) {
        TextView row = new TextView(parent.getContext());
        // The padding of 16 is in pixels, not dp.
        row.setPadding(0, 16, 0, 16);
        row.setText(text);
        // A row gets a listener only when one is given; setting a listener would also make the row
        // clickable.
        if (onClickListener != null) {
            row.setOnClickListener(onClickListener);
        }
        // The row is appended to the end of parent and also returned so that callers can change it
        // further.
        parent.addView(row);
        return row;
    }
}
