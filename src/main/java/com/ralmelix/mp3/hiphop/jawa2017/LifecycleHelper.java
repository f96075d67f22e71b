package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle hooks for banner ads. No ad network is built in and AdBannerFactory
 * answers off for every placement, so there is never a banner to add, load, pause, resume or
 * release: each hook has nothing to do.
 */
final class LifecycleHelper {
	/** A banner would be added to the content layout here. */
	static void onActivityCreated(Activity activity, LinearLayout contentLayout) {
	}

	/** A banner would start loading here. */
	static void onActivityStarted(Activity activity) {
	}

	/** A banner would stop loading here. */
	static void onActivityStopped(Activity activity) {
	}

	/** A banner would be refreshed here. */
	static void onActivityRestarted() {
	}

	/** A banner would pause here. */
	static void onActivityPaused(Activity activity) {
	}

	/** A banner would resume here. */
	static void onActivityResumed(Activity activity) {
	}

	/** A banner would be released here. */
	static void onActivityDestroyed(Activity activity) {
	}

	/** An interstitial would show here on leaving. */
	static void onActivityBackPressed(Activity activity) {
	}
}
