/*
 * Opens one screen activity under Robolectric, lets its services run one round, prints what its
 * action bar, list, track title and play controls show, and draws its window into a PNG. The
 * services are wired before the activity is built, so any bindService call made during setup
 * already finds its binder.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README, left out of the plain test run: it opens the screen that
 * -Dscreen names (Audio117723 or Audio117725) with its services wired, prints what the screen
 * shows and saves a screenshot as target/&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {
	@Test
	public void run() throws Exception {
		String name = System.getProperty("screen", "Audio117723");
		ServiceHost host = new ServiceHost();
		host.wireScreens();
		Activity screen = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName()
				+ "." + name).asSubclass(Activity.class)).setup().get();
		// A condition that is already true makes runUntil do exactly one round: hand over the
		// started intents, then idle the main looper.
		host.runUntil(() -> true);

		System.out.println("Screen: " + name);
		System.out.println("Action bar title: "
				+ ((SherlockListActivity) screen).getSupportActionBar().getTitle());
		ListView list = ((SherlockListActivity) screen).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come straight from the adapter with no view to reuse, so every row is printed,
			// not only the ones on screen.
			System.out.println("Row " + (i + 1) + ": " + texts(list.getAdapter().getView(i, null, list)));
		}
		System.out.println("Track title: " + texts(screen.findViewById(R.id.track_title)));
		System.out.println("Shows: " + (shown(screen.findViewById(R.id.pause)) ? "pause" : "")
				+ (shown(screen.findViewById(R.id.play)) ? "play" : ""));

		View decor = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the window must have been laid out by
		// setup; the NATIVE graphics mode makes draw paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/" + name + ".png");
	}

	private static boolean shown(View view) {
		return (view != null) && view.isShown();
	}

	/** The texts a view and its children show, joined by " | ". */
	private static String texts(View view) {
		// A null view, as findViewById returns for a missing id, passes neither check and gives an
		// empty string.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				// Empty texts are skipped so the separator only joins real text: children showing
				// A, nothing and B give A | B.
				if (!text.isEmpty()) {
					texts.append(texts.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return texts.toString();
	}
}
