/*
 * Plain stand-in for the Google Mobile Ads SDK, written for this project. It loads and sends
 * nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
