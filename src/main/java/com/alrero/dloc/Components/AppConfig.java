/*
 * Holds app-wide constants: page name strings, the connection-type codes that
 * DateTimeUtils.getNetworkType returns, and builders that turn a stored host into endpoint URLs.
 * Each builder uses the http scheme and passes the host as an already-encoded authority, so a
 * "host:port" value goes through unescaped. Each then appends fixed path segments: every endpoint
 * sits under "m/android" except login, which sits under "m/MobileApp". The fields are mutable
 * statics, so a change made anywhere is seen by every reader.
 */
package com.alrero.dloc.Components;

import android.net.Uri;

import java.io.File;

public class AppConfig {

    public static String defaultCode = "11";

    /**
     * SessionStringRequest lowercases this value and looks for it in the request URL. The URL from
     * buildLoginUrl, ending in "Login.aspx", matches, while one ending in "logout.aspx" does not.
     */
    public static String loginPage = "login";
    public static String productPage = "product";
    public static String organogramPage = "organogram";

    public static String dcrRouteDetailPage = "DcrRouteDetail";
    public static String doctorListPage = "DoctorList";
    public static String chemistListPage = "ChemistList";
    public static String stockistListPage = "StockistList";
    public static String distributorListPage = "DistributorList";

    public static String leavePage = "Leave";
    public static String reportingPage = "Reporting";
    public static String visualAidsPage = "VisualAids";

    public static String appPage = "App";
    public static String downloadPage = "Download";

    /**
     * These are the codes DateTimeUtils.getNetworkType returns; any other network type, or no
     * connected network, maps to connectionNone.
     */
    public static int connectionNone = 0;
    public static int connectionMobile = 1;
    public static int connectionWifi = 2;

    public static String getGoogleHost() {
        return "www.google.com";
    }

    /**
     * The result is the http scheme, then the host exactly as passed, then the path
     * m/android/companyWebsiteURL.aspx. appendPath encodes each path segment but leaves the host
     * untouched.
     */
    public static String buildCompanyWebsiteUrl(String host) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(host)
                .appendPath("m")
                .appendPath("android")
                .appendPath("companyWebsiteURL.aspx");
        return builder.build().toString();
    }

    public static String buildLocationOnOffUrl(String host) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(host)
                .appendPath("m")
                .appendPath("android")
                .appendPath("locationOnOff.aspx");
        return builder.build().toString();
    }

    public static String buildIndexMessageUrl(String host) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(host)
                .appendPath("m")
                .appendPath("android")
                .appendPath("indexMessageURL.aspx");
        return builder.build().toString();
    }

    public static String buildManagerLocationUrl(String host) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(host)
                .appendPath("m")
                .appendPath("android")
                .appendPath("ManagerLocationNew.aspx");
        return builder.build().toString();
    }

    public static String buildLogoutUrl(String host) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(host)
                .appendPath("m")
                .appendPath("android")
                .appendPath("logout.aspx");
        return builder.build().toString();
    }


    /**
     * This is the only builder whose path runs through "MobileApp" instead of "android"; its
     * "Login.aspx" ending is what the login-page check in SessionStringRequest matches.
     */
    public static String buildLoginUrl(String host) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority(host)
                .appendPath("m")
                .appendPath("MobileApp")
                .appendPath("Login.aspx");
        return builder.build().toString();
    }

    /**
     * Built once at class load from the two page names joined by File.separator, which is "/" on
     * Android, giving "Reporting/VisualAids". Later changes to reportingPage or visualAidsPage do
     * not update it.
     */
    public static String visualAidsPath = reportingPage + File.separator + visualAidsPage;
}
