/*
 * Asks the backend for the app configuration as the first screen and decides where to go once it
 * answers. A successful reply is saved as JSON in preferences, and its minimum version is compared
 * with the installed one. A higher minimum sends the user to the update dialog. Anything else,
 * including a failed or empty reply, goes on to the home check.
 */
package com.tornevo.core.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tornevo.core.R;
import com.tornevo.core.model.ConfigurationModel;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.LoginManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The launcher: stores the backend's configuration, stops an out-of-date build, and opens the home when a user is
 * signed in (the sign-in screens are outside this code).
 */
public class SplashActivity extends CustomAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        RetrofitClient.getInstance().getApi().getConfiguration().enqueue(new Callback<ConfigurationModel>() {
            @Override
            public void onResponse(Call<ConfigurationModel> call, Response<ConfigurationModel> response) {
                ConfigurationModel configurationModel = response.body();
                if (response.isSuccessful() && configurationModel != null) {
                    AppUtil.getAppPreferences(SplashActivity.this).edit()
                            .putString("CONFIGURATION_MODEL", new Gson().toJson(configurationModel)).commit();
                    // For example, minVersionCode 12 against an installed code of 10 shows the
                    // update dialog; 10 against 10 goes on.
                    if (configurationModel.getMinVersionCode() > getVersionCode()) {
                        checkResult(getString(R.string.update_title), getString(R.string.update_message), 1);
                        return;
                    }
                }
                openHome();
            }

            @Override
            public void onFailure(Call<ConfigurationModel> call, Throwable t) {
                Timber.e("getConfiguration onFailure " + t.getMessage());
                openHome();
            }
        });
    }

    private void openHome() {
        // Without a login nothing is started and this screen stays open.
        if (new LoginManager(this).isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package name, so the checked exception is rethrown
            // unchecked rather than returning a made-up code.
            throw new IllegalStateException(e);
        }
    }
}
