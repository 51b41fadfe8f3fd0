// Stand-in for Google Mobile Ads' AdSize (not served here): the banner sizes the app names.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
