package com.valdarex.quicksettingsnightmode;

// Store and ad ids. Interstitial is Google's published test unit; the owner puts the app's own ids here,
// in place of it and of the placeholders below (see README).
public class Inap {
    public static final String Interstitial = "ca-app-pub-3940256099942544/1033173712";
    public static final String APP_ID = "REPLACE_WITH_PLAY_LICENSE_KEY";
    public static final String MER_ID = "REPLACE_WITH_MERCHANT_ID";
    public static final String PROD_ID = "REPLACE_WITH_PRODUCT_ID";
}
