/*
 * Implemented by the catalogue fragment, which hands itself to ComboViewModel.fetchCombos.
 */
package com.tornevo.core.listener;

import com.tornevo.core.model.ComboModel;

import java.util.List;

public interface ComboListener {

    void setCombos(List<ComboModel> comboModelList);

    void setLayoutForNoConnection();
}
