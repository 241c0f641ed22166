// Stand-in for the ad SDK's error of a failed ad load (the SDK's API classes are not served here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
