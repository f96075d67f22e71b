/*
 * Stateless helpers the screens call at set points: setup and applyTheme when the bar is made,
 * updateTheme when a screen resumes, handleOptionsItem from the menu callback, and getShareTitle
 * for shared text. Every call reads only from the Context or ActionBar it is given.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** Sets the screens' action bar up from their theme and handles the items they leave to it. */
final class ActionBarHelper {
	/** The theme the app runs with. */
	static int getThemeId(Context context) {
		// The theme resource of the application element; it is 0 when the manifest sets none.
		return context.getApplicationInfo().theme;
	}

	/** The bar's custom view is where a banner would show; AdBannerFactory answers off. */
	static void setup(ActionBar actionBar, boolean homeAsUp, boolean adEnabled) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setDisplayShowCustomEnabled(adEnabled);
	}

	/** Gives the bar the background of the theme's action bar style. */
	static void applyTheme(Context context, ActionBar actionBar, int themeId) {
		// Two lookups in turn: first the action bar style referenced by the theme, then the
		// background inside that style; each TypedArray is recycled as soon as its value is read,
		// before the next lookup.
		TypedArray theme = context.obtainStyledAttributes(themeId, new int[] { R.attr.actionBarStyle });
		int style = theme.getResourceId(0, 0);
		theme.recycle();
		TypedArray bar = context.obtainStyledAttributes(style, new int[] { R.attr.background });
		Drawable background = bar.getDrawable(0);
		bar.recycle();
		// A null background leaves the bar as it was.
		if (background != null) {
			actionBar.setBackgroundDrawable(background);
		}
	}

	/** Applies the theme again when the screen comes back. */
	static void updateTheme(ActionBar actionBar, int themeId) {
		applyTheme(actionBar.getThemedContext(), actionBar, themeId);
	}

	/** Checks a checkable item (the shuffle and repeat choices); any other item is not handled. */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		// Only checkable items are claimed; returning false lets the caller's own handling run for
		// every other item.
		if (!item.isCheckable()) {
			return false;
		}
		item.setChecked(true);
		return true;
	}

	/** The name shared texts give for the app: its name, whatever the theme. */
	static String getShareTitle(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}
}
