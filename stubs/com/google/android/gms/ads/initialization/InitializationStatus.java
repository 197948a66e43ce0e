/*
 * Plain stand-in for the Google Mobile Ads SDK, written for this project. It loads and sends
 * nothing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
