/*
 * Answers the banner question for each placement, and the answer is false for every context and
 * placement.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;

/**
 * The app's switch for banner ads by placement. No ad network is built in, so no banner is ever
 * shown: every placement answers off.
 */
final class AdBannerFactory {
	/** Whether a banner shows at the placement ("list" on the playlist screens). */
	boolean isAdEnabled(Context context, String placement) {
		return false;
	}
}
