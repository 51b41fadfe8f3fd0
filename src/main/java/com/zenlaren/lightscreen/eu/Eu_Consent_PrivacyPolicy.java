/*
 * An activity whose whole content is one WebView built in code, without a layout resource; it
 * reads the policy address from MyApplication on each creation.
 */
package com.zenlaren.lightscreen.eu;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenlaren.lightscreen.MyApplication;

// Shows the privacy policy at MyApplication.Consent_Policy_url
public class Eu_Consent_PrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(MyApplication.Consent_Policy_url);
    }
}
