// Stand-in for the GeoQ ad SDK: only the advertising id and the notification id that the code reads; no ad service.
package com.pelmerex;

import java.util.UUID;

public final class GeoQSDK {

	/** Notification id for startForeground; never 0. */
	public static final int channelId = 4711;

	private static GeoQSDK instance;

	/** Made at random once per process, as a device's advertising id is. */
	private final String advertisingID = UUID.randomUUID().toString();

	private GeoQSDK() {
	}

	public static synchronized GeoQSDK getInstance() {
		if (instance == null)
			instance = new GeoQSDK();
		return instance;
	}

	public String getAdvertisingID() {
		return advertisingID;
	}
}
