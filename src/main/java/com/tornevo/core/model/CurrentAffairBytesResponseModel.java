/*
 * The bytes endpoint's reply: the current-affair items for the requested start and language.
 */
package com.tornevo.core.model;

import java.util.ArrayList;

public class CurrentAffairBytesResponseModel {

    private ArrayList<CurrentAffairBytesModel> bytes;

    public ArrayList<CurrentAffairBytesModel> getCurrentAffairBytesModelArrayList() {
        return bytes;
    }
}
