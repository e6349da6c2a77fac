/*
 * Holds the Api client, app preferences, their editor, a LoginManager and a User-ID/Authorization
 * header map, and exposes them through getters for callers to build their own requests. It also
 * maps a few status codes to user-facing messages. Those messages go to a CommonListener as a log
 * line, a toast and a no-result layout.
 */
package com.tornevo.core.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;

import com.tornevo.core.R;
import com.tornevo.core.listener.CommonListener;
import com.tornevo.core.retrofit.Api;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.LoginManager;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CustomViewModel extends AndroidViewModel {

    private Api api;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private LoginManager loginManager;
    private Map<String, String> headers;

    /**
     * The header map is filled once here, so getHeaders returns the user id and token that were
     * current at construction.
     */
    public CustomViewModel(Application application) {
        super(application);
        api = RetrofitClient.getInstance().getApi();
        sharedPreferences = AppUtil.getAppPreferences(application);
        editor = sharedPreferences.edit();
        loginManager = new LoginManager(application);
        headers = new HashMap<>();
        headers.put("User-ID", loginManager.getuserid());
        headers.put("Authorization", loginManager.gettoken());
    }

    public Api getApi() {
        return api;
    }

    public boolean isOnline() {
        return AppUtil.isNetworkAvailable(getApplication());
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Handles only 404, 500, 504, 1001 and 401; any other code does nothing. 1001 stands for no
     * connection, and 401 also calls logout after the message.
     */
    public void handleError(CommonListener commonListener, int errorCode) {
        switch (errorCode) {
            case 404:
                showMessage(commonListener, R.string.no_data_found);
                break;
            case 500:
                showMessage(commonListener, R.string.failure_message);
                break;
            case 504:
                showMessage(commonListener, R.string.timeout_message);
                break;
            case 1001:
                showMessage(commonListener, R.string.no_connection);
                break;
            case 401:
                showMessage(commonListener, R.string.session_timeout);
                commonListener.logout();
                break;
        }
    }

    /**
     * Resolves the string resource three times and sends the same text to the log, a short toast
     * and the listener's no-result layout.
     */
    public void showMessage(CommonListener commonListener, int messageId) {
        Timber.e(getApplication().getResources().getString(messageId));
        Toast.makeText(getApplication(), getApplication().getResources().getString(messageId), Toast.LENGTH_SHORT).show();
        commonListener.setLayoutForNoResult(getApplication().getResources().getString(messageId));
    }

}
