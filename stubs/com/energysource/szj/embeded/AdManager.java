// Stand-in for the ad SDK's manager (the SDK is not rebuilt): it holds the listener and serves no ads.
package com.energysource.szj.embeded;

public class AdManager {
	private static AdListener listener;

	public static void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public static void destoryAd() {
		listener = null;
	}
}
