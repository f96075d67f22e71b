/*
 * Static helper applied to a ListActivity so that its rows do not hide the window's background
 * image.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.ListActivity;
import android.graphics.Color;
import android.widget.ListView;

/** Fits a playlist screen to its background image. */
final class ThemeHelper {
	/** Makes the list see-through, so the background image shows behind the rows. */
	static void apply(ListActivity activity) {
		ListView list = activity.getListView();
		// A transparent cache color hint stops the list from painting a solid color behind its
		// rows while it scrolls.
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setBackgroundColor(Color.TRANSPARENT);
	}
}
