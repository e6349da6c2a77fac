/*
 * MainActivity implements it: a new list replaces the shown items, and an error message replaces
 * them with a single row.
 */
package com.tornevo.core.listener;

import com.tornevo.core.model.CurrentAffairBytesModel;

import java.util.ArrayList;

public interface CurrentAffairBytesListener {

    void setBytes(ArrayList<CurrentAffairBytesModel> currentAffairBytesModelList);

    void setLayoutForApiError(String message);
}
