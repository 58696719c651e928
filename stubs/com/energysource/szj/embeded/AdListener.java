// Stand-in for the ad SDK's listener interface (the SDK is not rebuilt): only the members the app calls.
package com.energysource.szj.embeded;

public interface AdListener {

	void receiveAd(AdView adView);

	void failedReceiveAd(AdView adView);
}
