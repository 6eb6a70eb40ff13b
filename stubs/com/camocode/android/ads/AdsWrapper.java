/*
 * Stand-in for the ad SDK's AdsWrapper (ad services are not rebuilt here): it shows no ad. Only the
 * static calls the settings screen and AdHelper make are here.
 */
package com.camocode.android.ads;

import android.app.Activity;

public class AdsWrapper {

	public static void init(Activity activity) {
	}

	public static void loadInterstitial(Activity activity) {
	}

	/** There is no ad to show, so the listener is told at once that the ad is done. */
	public static void loadInterstitialEnd(Activity activity, EndAdListener listener) {
		listener.onClick();
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
