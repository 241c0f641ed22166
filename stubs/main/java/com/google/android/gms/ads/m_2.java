// Stand-in for the ad SDK's error of a failed ad load (the SDK is not served here).
package com.google.android.gms.ads;

public class m_2 extends a_2 {
}
