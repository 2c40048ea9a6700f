// Stand-in for the ad network's interstitial, which can't be had here: loading always succeeds
// at once, and show() only logs that the interstitial was shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) { }

	/**
	 * The real class throws from loadAd unless an ad unit id was set first; this stub needs none.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "Interstitial shown");
	}
}
