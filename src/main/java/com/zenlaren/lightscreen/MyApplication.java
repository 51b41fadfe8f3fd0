/*
 * Sets up FastSave with the application context when the process starts, before any activity is
 * created, and holds app-wide ad, consent and purchase strings as static fields that other classes
 * read directly.
 */
package com.zenlaren.lightscreen;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class MyApplication extends Application {

    public static String appName;
    /**
     * These fields are not final, so any code may reassign them at run time.
     */
    public static String ADMOB_PUBLISHER_ID = "pub-0000000000000000";
    public static String desc_data = "Our ad partners may use your data, such as the device's advertising ID,"
            + " to show you ads. You can change your choice at any time in the app's settings.";
    public static String remove_ads_sku = "remove_ads";
    public static String Consent_Policy_url = "https://example.com/privacy-policy";
    public static String ADS_ADMOB_FULLSCREEN_ID = "ca-app-pub-0000000000000000/0000000000";
    public static String ADS_ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000001";

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
    }
}
