/*
 * Stands in for the platform's service handling in tests: bind registers a service's binder for
 * given actions, deliver hands each intent the app started to the instance kept for its class, and
 * runUntil alternates that delivery with idling the main looper until a condition holds. The map
 * of created services is shared by all three, so a service made by bind or create is the same one
 * that later receives start intents.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The platform's part for services under Robolectric: each started intent goes to its service
 * (one instance a class, created on its first start), and broadcasts are delivered by running
 * the main looper. An IntentService runs its work on its own thread, as on a device. The bound
 * services get their binders handed to the bindService calls.
 */
final class ServiceHost {
	private static final String P = "com.example.mp3.hiphop.jawa2017.";
	private final Map<String, Service> services = new HashMap<>();
	/**
	 * Counts every start delivered so each onStartCommand gets a fresh id, beginning at 1.
	 */
	private int startId;

	ServiceHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Creates a service and makes it the one its started intents go to. */
	<T extends Service> T create(Class<T> type) {
		T service = Robolectric.buildService(type).create().get();
		services.put(type.getName(), service);
		return service;
	}

	/** Creates a service whose binder each bindService with one of the actions gets. */
	<T extends Service> T bind(Class<T> type, String... actions) {
		T service = create(type);
		Application app = RuntimeEnvironment.getApplication();
		// onBind is called once, and that one binder answers every action listed.
		IBinder binder = service.onBind(new Intent(app, type));
		for (String action : actions) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent(action, null, app, type), new ComponentName(app, type), binder);
		}
		return service;
	}

	/** Wires the screens' bound services: the cache, and the player, where each track lasts 3 min. */
	AudioService wireScreens() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(180000, 0));
		bind(AudioCacheService.class, AudioCacheService.ACTION_START);
		return bind(AudioService.class, P + "audio.action.START", P + "audio.action.PLAY");
	}

	/** Adds the shown managed dialog to a saved state, as the platform does; Robolectric's showDialog keeps none. */
	static Bundle withShownDialog(Bundle state, int id, Dialog dialog) {
		Bundle dialogs = new Bundle();
		dialogs.putIntArray("android:savedDialogIds", new int[] { id });
		// These are the keys the platform's Activity reads when restoring managed dialogs; for id
		// 3 the dialog's own state goes under android:dialog_3.
		dialogs.putBundle("android:dialog_" + id, dialog.onSaveInstanceState());
		state.putBundle("android:savedDialogs", dialogs);
		return state;
	}

	/** Hands each intent started so far to its service. */
	void deliver() {
		Intent intent;
		// The loop polls again after each delivery, so intents a service starts from its own
		// onStartCommand are delivered in the same call.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				try {
					// A name that is no class, or no Service, fails the test here rather than
					// being skipped.
					service = create(Class.forName(name).asSubclass(Service.class));
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			service.onStartCommand(intent, 0, ++startId);
		}
	}

	/** Delivers started intents and broadcasts until done holds; fails after ten seconds. */
	void runUntil(BooleanSupplier done) {
		// Up to 1000 rounds with a 10 ms sleep give the ten seconds; the sleep leaves time for
		// work on other threads, such as an IntentService's, to make progress.
		for (int round = 0; round < 1000; round++) {
			deliver();
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked only after a delivery and an idle, so even one already true
			// costs one full round.
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
