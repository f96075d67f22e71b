/*
 * Answers connection questions by walking java.net.NetworkInterface rather than an Android
 * connectivity service, so the answer rests only on interface names, up state and addresses. Both
 * public checks funnel into isUp, which returns on the first matching interface.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Connection checks read from the device's network interfaces.
 */
public final class ConnectivityUtil {
	// Name prefixes of the interfaces of mobile data and of Wi-Fi or cable.
	private static final String[] MOBILE = { "rmnet", "ccmni", "pdp", "wwan", "seth" };
	private static final String[] LOCAL = { "wlan", "eth" };

	private ConnectivityUtil() {
	}

	/** True when an interface other than loopback is up with an address. */
	public static boolean isConnected() {
		return isUp(null);
	}

	/** True when only mobile data is up, no Wi-Fi or cable. */
	public static boolean isMobile() {
		// Example: with rmnet0 and wlan0 both up with addresses, the first isUp is true but so is
		// the second, so the result is false.
		return isUp(MOBILE) && !isUp(LOCAL);
	}

	// True when an interface whose name starts with one of the prefixes (any, when null) is up.
	private static boolean isUp(String[] prefixes) {
		try {
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			if (all == null) {
				return false;
			}
			for (NetworkInterface ni : Collections.list(all)) {
				// Interfaces that are down, loopback or have no address never count for either
				// check.
				if (!ni.isUp() || ni.isLoopback() || !ni.getInetAddresses().hasMoreElements()) {
					continue;
				}
				if (prefixes == null) {
					return true;
				}
				for (String prefix : prefixes) {
					if (ni.getName().startsWith(prefix)) {
						return true;
					}
				}
			}
		} catch (SocketException e) {
			// No interfaces to read.
		}
		return false;
	}
}
