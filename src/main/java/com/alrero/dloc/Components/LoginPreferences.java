/*
 * Stores the logged-in session in the private shared-preferences file "loginPref".
 * saveSessionFromString parses the '~'-separated login response into a LoginSession and hands it
 * to saveLoginSession, which writes every field in a single commit. The other methods read or flip
 * single keys. SessionStringRequest calls saveSessionFromString and setLoggedIn as responses
 * arrive.
 */
package com.alrero.dloc.Components;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreferences {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;

    public LoginPreferences(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
    }

    /**
     * Writes every key through one editor and one commit, so a reader never sees half a session. A
     * null string passed to putString removes its key, so the getters below then return their null
     * defaults.
     */
    public void saveLoginSession(LoginSession loginSession) {
        editor = preferences.edit();

        editor.putBoolean("IsLoggedIn", loginSession.isLoggedIn());
        editor.putBoolean("CREDENTIALS_PRESENT", loginSession.isCredentialsPresent());

        editor.putString("DOMAIN", loginSession.getDomain());
        editor.putString("USER_NAME", loginSession.getUserName());
        editor.putString("PASSWORD", loginSession.getPassword());

        editor.putString("EMP_CODE", loginSession.getEmployeeCode());
        editor.putString("DIVISION_CODE", loginSession.getDivisionCode());
        editor.putString("LOGIN_TYPE", loginSession.getLoginType());
        editor.putString("STATE_CODE", loginSession.getStateCode());
        editor.putString("LOGIN_NAME", loginSession.getLoginName());

        editor.putBoolean("ADD_CHEMIST", loginSession.isAddChemist());
        editor.putBoolean("ADD_DOCTOR", loginSession.isAddDoctor());
        editor.putBoolean("ADD_ROUTE", loginSession.isAddRoute());

        editor.putBoolean("EDIT_CHEMIST", loginSession.isEditChemist());
        editor.putBoolean("EDIT_DOCTOR", loginSession.isEditDoctor());
        editor.putBoolean("EDIT_ROUTE", loginSession.isEditRoute());

        editor.putBoolean("ASSIGN_CHEMIST", loginSession.isAssignChemist());
        editor.putBoolean("ASSIGN_DOCTOR", loginSession.isAssignDoctor());
        editor.putBoolean("ASSIGN_STOCKIST", loginSession.isAssignStockist());

        editor.putBoolean("MOBILE_DCR", loginSession.isMobileDcr());
        editor.putString("MOBILE_REPORTING_PERIOD", loginSession.getMobileReportingPeriod());
        editor.putString("MORNING_CALLS_TIME", loginSession.getMorningCallsTime());

        editor.putBoolean("EVENING_CALLS", loginSession.isEveningCalls());
        editor.putString("EVENING_CALLS_TIME", loginSession.getEveningCallsTime());

        editor.putBoolean("LOCATION_REPORTING", loginSession.isLocationReporting());

        editor.putBoolean("MOBILE_OFFLINE_USAGE", loginSession.getMobileOfflineUsage());
        editor.putBoolean("WEB_KIT_REPORTING", loginSession.getWebKitReporting());

        editor.putString("LOCATION_DURATION", loginSession.getLocationDuration());

        editor.commit();
    }

    /**
     * Every failure surfaces as LoginSaveException with the same message: a null argument, a wrong
     * part count or a failing write. The catch also wraps the exception thrown in the else branch.
     */
    public void saveSessionFromString(final String loginDetails) throws LoginSaveException {

        try {
            LoginSession loginSession = new LoginSession();

            // The limit -1 keeps trailing empty parts, so "a~b~" splits into three parts where
            // split without a limit gives two.
            String[] loginDetailParts = loginDetails.split("~", -1);

            // Needs exactly 23 parts, indexes 0 to 22. They are five strings and nine
            // add/edit/assign flags, then mobile DCR, reporting period, morning time, evening
            // flag, evening time, location reporting, offline usage, web-kit reporting and
            // location duration.
            if (loginDetailParts.length == 23) {
                // the login response has the correct number of parts

                loginSession.setLoggedIn(true);
                loginSession.setCredentialsPresent(true);

                // The response carries no credentials, so they are copied from what this file
                // already holds; a missing key copies over as null.
                loginSession.setDomain(preferences.getString("DOMAIN", null));
                loginSession.setUserName(preferences.getString("USER_NAME", null));
                loginSession.setPassword(preferences.getString("PASSWORD", null));

                loginSession.setEmployeeCode(loginDetailParts[0]);
                loginSession.setDivisionCode(loginDetailParts[1]);
                loginSession.setLoginType(loginDetailParts[2]);
                loginSession.setStateCode(loginDetailParts[3]);
                loginSession.setLoginName(loginDetailParts[4]);

                // Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes"
                // or an empty part all become false.
                loginSession.setAddChemist(Boolean.parseBoolean(loginDetailParts[5]));
                loginSession.setAddDoctor(Boolean.parseBoolean(loginDetailParts[6]));
                loginSession.setAddRoute(Boolean.parseBoolean(loginDetailParts[7]));

                loginSession.setEditChemist(Boolean.parseBoolean(loginDetailParts[8]));
                loginSession.setEditDoctor(Boolean.parseBoolean(loginDetailParts[9]));
                loginSession.setEditRoute(Boolean.parseBoolean(loginDetailParts[10]));

                loginSession.setAssignChemist(Boolean.parseBoolean(loginDetailParts[11]));
                loginSession.setAssignDoctor(Boolean.parseBoolean(loginDetailParts[12]));
                loginSession.setAssignStockist(Boolean.parseBoolean(loginDetailParts[13]));

                loginSession.setMobileDcr(Boolean.parseBoolean(loginDetailParts[14]));
                loginSession.setMobileReportingPeriod(loginDetailParts[15]);
                loginSession.setMorningCallsTime(loginDetailParts[16]);

                loginSession.setEveningCalls(Boolean.parseBoolean(loginDetailParts[17]));
                loginSession.setEveningCallsTime(loginDetailParts[18]);

                loginSession.setLocationReporting(Boolean.parseBoolean(loginDetailParts[19]));

                loginSession.setMobileOfflineUsage(Boolean.parseBoolean(loginDetailParts[20]));
                loginSession.setWebKitReporting(Boolean.parseBoolean(loginDetailParts[21]));

                loginSession.setLocationDuration(loginDetailParts[22]);

                saveLoginSession(loginSession);
            } else {
                throw new LoginSaveException("saveLoginSessionManagerSharedPreferences ...");
            }
        } catch (Exception e) {
            throw new LoginSaveException("saveLoginSessionManagerSharedPreferences ...");
        }

    }

    /**
     * Changes only the IsLoggedIn flag; the stored credentials and permissions stay in place.
     */
    public void setLoggedIn(boolean loggedIn) {
        editor = preferences.edit();
        editor.putBoolean("IsLoggedIn", loggedIn);

        editor.commit();
    }

    /**
     * These getters return false or null when their key has never been written.
     */
    public boolean hasCredentials() {
        return preferences.getBoolean("CREDENTIALS_PRESENT", false);
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("IsLoggedIn", false);
    }

    public boolean isMobileDcrEnabled() {
        return preferences.getBoolean("MOBILE_DCR", false);
    }

    public String getMorningCallsTime() {
        return preferences.getString("MORNING_CALLS_TIME", null);
    }

    public String getEveningCallsTime() {
        return preferences.getString("EVENING_CALLS_TIME", null);
    }

    public String getLocationDuration() {
        return preferences.getString("LOCATION_DURATION", null);
    }
}
