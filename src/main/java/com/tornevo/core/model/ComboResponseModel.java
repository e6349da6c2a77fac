/*
 * The combos endpoint's reply: the combo list and a total, with the total kept as text.
 */
package com.tornevo.core.model;

import java.util.ArrayList;

public class ComboResponseModel {

    private ArrayList<ComboModel> combos;
    private String total;

    public ArrayList<ComboModel> getComboModelArrayList() {
        return combos;
    }

    public String getTotal() {
        return total;
    }
}
