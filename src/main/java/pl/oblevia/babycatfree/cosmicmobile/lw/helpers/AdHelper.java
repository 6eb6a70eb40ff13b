/*
 * Wraps one call: initAds hands the given activity to AdsWrapper.init and returns.
 */
package pl.oblevia.babycatfree.cosmicmobile.lw.helpers;

import android.app.Activity;

import com.camocode.android.ads.AdsWrapper;

/**
 * Sets up the ad SDK for an activity.
 */
public class AdHelper {

	public static void initAds(Activity activity) {
		AdsWrapper.init(activity);
	}
}
