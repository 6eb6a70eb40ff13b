/*
 * Stand-in for the ad SDK's EndAdListener (the SDK can't be had here): told when the end-of-screen
 * ad is done, so the screen may close.
 */
package com.camocode.android.ads;

public interface EndAdListener {
	void onClick();
}
