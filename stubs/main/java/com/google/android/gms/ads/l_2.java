// Stand-in for the ad SDK's full-screen content callback (the SDK is not served here).
package com.google.android.gms.ads;

public abstract class l_2 {

	/** The ad was dismissed. */
	public void a() {}

	/** The ad failed to show. */
	public void a(a_2 adError) {}

	/** The ad was shown. */
	public void b() {}
}
