// Stand-in for the ad SDK's ad request and its builder (the SDK is not served here).
package com.google.android.gms.ads.a;

public class a_2 {

	public static class a_3 {
		public a_2 b() {
			return new a_2();
		}
	}
}
