/*
 * Plain stand-in for the Google Mobile Ads SDK, written for this project. It loads and sends
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Does nothing; the listener is not called.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
