// Stand-in for the ad SDK's error of a full-screen ad (the SDK's API classes are not served here).
package com.google.android.gms.ads;

public class AdError {
}
