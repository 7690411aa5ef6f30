/*
 * A plain value holder for one login session. LoginPreferences.saveSessionFromString fills it from
 * the response parts and saveLoginSession writes it to preferences. Fields are package-private and
 * unvalidated, so an unset boolean reads false and an unset string reads null.
 */
package com.alrero.dloc.Components;

public class LoginSession {

    /**
     * saveSessionFromString sets both to true whenever a response with the right part count is
     * parsed.
     */
    boolean loggedIn;
    boolean credentialsPresent;

    /**
     * These come from stored preferences, not from the response, so they stay null until something
     * has stored them.
     */
    String domain;
    String userName;
    String password;

    /**
     * Response parts 0 to 4, kept as raw strings.
     */
    String employeeCode;
    String divisionCode;
    String loginType;
    String stateCode;
    String loginName;

    /**
     * Response parts 5 to 7; each is true only when its part reads "true", ignoring case.
     */
    boolean addChemist;
    boolean addDoctor;
    boolean addRoute;

    /**
     * Response parts 8 to 10, parsed the same way as the add flags.
     */
    boolean editChemist;
    boolean editDoctor;
    boolean editRoute;

    /**
     * Response parts 11 to 13, parsed the same way.
     */
    boolean assignChemist;
    boolean assignDoctor;
    boolean assignStockist;

    /**
     * Part 15 holds the reporting period, part 14 the mobile DCR flag and part 16 the morning
     * calls time, the two times as unparsed strings.
     */
    String mobileReportingPeriod;
    boolean mobileDcr;
    String morningCallsTime;

    /**
     * Part 17 gives the evening flag and part 18 its time string.
     */
    boolean eveningCalls;
    String eveningCallsTime;

    /**
     * Part 19 gives the location flag; part 22 gives the duration as an unparsed string.
     */
    boolean locationReporting;
    String locationDuration;
    
    /**
     * Parts 20 and 21; unlike the other flags, their getters use a get prefix, and
     * saveLoginSession reads them through those getters.
     */
    boolean mobileOfflineUsage, webKitReporting;
    

    public boolean getMobileOfflineUsage() {
        return mobileOfflineUsage;
    }

    public boolean getWebKitReporting() {
        return webKitReporting;
    }

    public void setLocationDuration(String locationDuration) {
        this.locationDuration = locationDuration;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }


    public void setCredentialsPresent(boolean credentialsPresent) {
        this.credentialsPresent = credentialsPresent;
    }

    public boolean isCredentialsPresent() {
        return credentialsPresent;
    }

    public String getLocationDuration() {
        return locationDuration;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAddChemist(boolean addChemist) {
        this.addChemist = addChemist;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAddDoctor(boolean addDoctor) {
        this.addDoctor = addDoctor;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public void setAddRoute(boolean addRoute) {
        this.addRoute = addRoute;
    }

    public String getPassword() {
        return this.password;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public void setEditChemist(boolean editChemist) {
        this.editChemist = editChemist;
    }

    public String getEmployeeCode() {
        return this.employeeCode;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setEditDoctor(boolean editDoctor) {
        this.editDoctor = editDoctor;
    }

    public String getDivisionCode() {
        return this.divisionCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setEditRoute(boolean editRoute) {
        this.editRoute = editRoute;
    }

    public String getLoginType() {
        return this.loginType;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setAssignChemist(boolean assignChemist) {
        this.assignChemist = assignChemist;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    public void setMobileReportingPeriod(String mobileReportingPeriod) {
        this.mobileReportingPeriod = mobileReportingPeriod;
    }

    public void setAssignDoctor(boolean assignDoctor) {
        this.assignDoctor = assignDoctor;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public void setMorningCallsTime(String morningCallsTime) {
        this.morningCallsTime = morningCallsTime;
    }

    public void setAssignStockist(boolean assignStockist) {
        this.assignStockist = assignStockist;
    }

    public String getMobileReportingPeriod() {
        return this.mobileReportingPeriod;
    }

    public void setEveningCallsTime(String eveningCallsTime) {
        this.eveningCallsTime = eveningCallsTime;
    }

    public void setMobileDcr(boolean mobileDcr) {
        this.mobileDcr = mobileDcr;
    }

    public String getMorningCallsTime() {
        return this.morningCallsTime;
    }

    public void setEveningCalls(boolean eveningCalls) {
        this.eveningCalls = eveningCalls;
    }

    public String getEveningCallsTime() {
        return this.eveningCallsTime;
    }

    public void setLocationReporting(boolean locationReporting) {
        this.locationReporting = locationReporting;
    }

    public void setMobileOfflineUsage(boolean mobileOfflineUsage) {
        this.mobileOfflineUsage = mobileOfflineUsage;
    }

    public boolean isAddChemist() {
        return addChemist;
    }

    public void setWebKitReporting(boolean webKitReporting) {
        this.webKitReporting = webKitReporting;
    }

    public boolean isAddDoctor() {
        return addDoctor;
    }

    public boolean isAddRoute() {
        return addRoute;
    }

    public boolean isEditChemist() {
        return editChemist;
    }

    public boolean isEditDoctor() {
        return editDoctor;
    }

    public boolean isEditRoute() {
        return editRoute;
    }

    public boolean isAssignChemist() {
        return assignChemist;
    }

    public boolean isAssignDoctor() {
        return assignDoctor;
    }

    public boolean isAssignStockist() {
        return assignStockist;
    }

    public boolean isMobileDcr() {
        return mobileDcr;
    }

    public boolean isEveningCalls() {
        return eveningCalls;
    }

    public boolean isLocationReporting() {
        return locationReporting;
    }

}
