/*
 * Wraps the private shared-preferences file "alrero", reading and writing login credentials,
 * company name, website, a date-time string and a restart flag. Every setter opens a fresh editor
 * and calls commit, which writes synchronously before returning, so a value is stored when the
 * call ends. The editor field is only a holder for the editor currently in use.
 */
package com.alrero.dloc.Components;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class AppPreferences {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;

    public AppPreferences(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("alrero",
                Context.MODE_PRIVATE);

    }

    public String getCompanyName() {
        return preferences.getString("company_name", "");
    }

    public void setCompanyName(String companyName) {
        editor = preferences.edit();
        editor.putString("company_name", companyName);
        editor.commit();
    }

    /**
     * Sets IsLoggedIn to true together with the three credential strings in one commit.
     */
    public void saveLogin(String domain, String username, String password) {
        editor = preferences.edit();

        editor.putBoolean("IsLoggedIn", true);
        editor.putString("domain", domain);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.commit();

    }

    public void setRestarted(boolean isRestarted) {
        editor = preferences.edit();
        editor.putBoolean("IsRestarted", isRestarted);
        editor.commit();
    }

    public String getWebsite() {
        return preferences.getString("website", AppConfig.getGoogleHost());
    }

    public void setWebsite(String url) {
        editor = preferences.edit();
        editor.putString("website", "http://" + url);
        editor.commit();
    }

    public String getDateTime() {
        return preferences.getString("dateTime", "");
    }

    public void setDateTime(String dateTime) {
        editor = preferences.edit();
        editor.putString("dateTime", dateTime);
        editor.commit();
    }

    public boolean isRestarted() {
        return preferences.getBoolean("IsRestarted", false);
    }

    /**
     * Missing string keys come back as null values in the map rather than as absent entries, and
     * the two booleans become "1" or "0". This class writes neither mobileno nor isMock, so those
     * hold whatever another writer of this file stored, or else null and "0".
     */
    public HashMap<String, String> getLoginDetails() {
        HashMap<String, String> loginDetails;

        loginDetails = new HashMap<String, String>();

        loginDetails.put("domain",
                preferences.getString("domain", null));
        loginDetails.put("username",
                preferences.getString("username", null));
        loginDetails.put("password",
                preferences.getString("password", null));
        loginDetails.put("mobileno",
                preferences.getString("mobileno", null));
        loginDetails.put("IsRestarted",
                preferences.getBoolean("IsRestarted", false) ? "1" : "0");
        loginDetails.put("isMock", preferences.getBoolean("isMock", false) ? "1" : "0");

        return loginDetails;
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("IsLoggedIn", false);
    }

}
