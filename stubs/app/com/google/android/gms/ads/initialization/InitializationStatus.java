// Stand-in for the Google Mobile Ads SDK (not served here): the status MobileAds hands on.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
