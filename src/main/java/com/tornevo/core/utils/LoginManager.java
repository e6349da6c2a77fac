/*
 * Reads and clears the signed-in user's id and token from the app preferences file that AppUtil
 * opens.
 */
package com.tornevo.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's id and token, as the sign-in screens store them in the app's preferences.
 */
public class LoginManager {

    private static final String USER_ID = "USER_ID";
    private static final String TOKEN = "TOKEN";
    private final SharedPreferences sharedPreferences;

    public LoginManager(Context context) {
        sharedPreferences = AppUtil.getAppPreferences(context);
    }

    public String getuserid() {
        // Both getters return an empty string when nothing is stored.
        return sharedPreferences.getString(USER_ID, "");
    }

    public String gettoken() {
        return sharedPreferences.getString(TOKEN, "");
    }

    public boolean isLoggedIn() {
        // Only the user id is checked; a stored token alone does not count as signed in.
        return !getuserid().isEmpty();
    }

    public void logout() {
        // commit writes at once, so a read straight after logout already finds the id gone.
        sharedPreferences.edit().remove(USER_ID).remove(TOKEN).commit();
    }
}
