/*
 * Decodes a drawable resource in two passes, first only its bounds and then the bitmap at a sample
 * size taken from the screen, and sets it on the view.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/** Loads the screens' background images. */
final class ImageLoader {
	/** Decodes the image scaled down to no less than the screen and shows it in the view. */
	static void loadBackground(ImageView view, Resources res, int drawableId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableId, options);
		DisplayMetrics screen = res.getDisplayMetrics();
		// Example: a 2160x3840 image on a 1080x1920 screen gives min(2, 2) = 2, half each side; an
		// image smaller than the screen gives 0, raised to 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / screen.widthPixels,
				options.outHeight / screen.heightPixels));
		options.inJustDecodeBounds = false;
		view.setImageBitmap(BitmapFactory.decodeResource(res, drawableId, options));
	}
}
