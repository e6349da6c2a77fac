/*
 * Requests one page of current-affairs bytes from the server, starting at a caller-given position,
 * and stores the returned list as JSON under BYTES_LIST. getByteList later replays that cached
 * list to a listener, or reports the no-bytes message when nothing usable is stored. Each
 * successful fetch overwrites the cache, so only the most recent page is kept. Both methods report
 * through the same listener interface, and network failures only produce a toast.
 */
package com.tornevo.core.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;

import com.tornevo.core.R;
import com.tornevo.core.listener.CurrentAffairBytesListener;
import com.tornevo.core.model.CurrentAffairBytesModel;
import com.tornevo.core.model.CurrentAffairBytesResponseModel;
import com.tornevo.core.retrofit.Api;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CurrentAffairsViewModel extends AndroidViewModel {

    private static final String TAG = "CurrentAffairsViewModel";
    private Api api;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private LoginManager loginManager;
    private Map<String, String> headers;

    public CurrentAffairsViewModel(Application app) {
        super(app);
        api = RetrofitClient.getInstance().getApi();
        this.sharedpreferences = AppUtil.getAppPreferences(getApplication());
        this.editor = sharedpreferences.edit();
        loginManager = new LoginManager(getApplication());
        headers = new HashMap<>();
        headers.put("User-ID", loginManager.getuserid());
        headers.put("Authorization", loginManager.gettoken());
    }

    /**
     * start is passed unchanged to the API call.
     */
    public void currentAffairBytes(CurrentAffairBytesListener currentAffairBytesListener, int start) {
        // language is always stored as "en" before the request
        editor.putString("en", "en");
        editor.commit();
        Timber.e("start : " + start + " " + sharedpreferences.getString("en", ""));

        // The language argument is read back from the key written just above, so every request
        // sends that same value.
        api.currentAffairBytes(headers, start, sharedpreferences.getString("en", "")).enqueue(new Callback<CurrentAffairBytesResponseModel>() {
            @Override
            public void onResponse(Call<CurrentAffairBytesResponseModel> call, Response<CurrentAffairBytesResponseModel> response) {
                Timber.e("currentAffairBytes onResponse " + response.code());
                // An unsuccessful response leaves the cache as it is and reports an API error. A
                // failure only shows a toast.
                if (response.isSuccessful()) {
                    Timber.e("Body : " + response.body().toString());
                    // Replaces the cached list with this page alone; earlier pages are not merged
                    // in.
                    editor.putString("BYTES_LIST", new Gson().toJson(response.body().getCurrentAffairBytesModelArrayList()));
                    editor.commit();
                    currentAffairBytesListener.setBytes(response.body().getCurrentAffairBytesModelArrayList());
                } else {
                    currentAffairBytesListener.setLayoutForApiError(getApplication().getResources().getString(R.string.no_bytes_found));
                }
            }

            @Override
            public void onFailure(Call<CurrentAffairBytesResponseModel> call, Throwable t) {
                Timber.e("currentAffairBytes onFailure " + t.getMessage());
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.no_bytes_found), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reassigned before each parse in getByteList.
     */
    Type type;

    public void getByteList(CurrentAffairBytesListener currentAffairBytesListener) {
        type = new TypeToken<ArrayList<CurrentAffairBytesModel>>() {
        }.getType();
        // A missing cache parses to null, and both null and an empty list lead to the API-error
        // layout rather than an empty bytes list.
        ArrayList<CurrentAffairBytesModel> affairsBytesList = new Gson().fromJson(sharedpreferences.getString("BYTES_LIST", null), type);
        if (affairsBytesList != null && affairsBytesList.size() > 0) {
            currentAffairBytesListener.setBytes(affairsBytesList);
        } else {
            currentAffairBytesListener.setLayoutForApiError(getApplication().getResources().getString(R.string.no_bytes_found));
        }
    }
}
