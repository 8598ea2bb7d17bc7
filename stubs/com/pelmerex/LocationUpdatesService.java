// Stand-in for the GeoQ SDK's LocationUpdatesService: holds the last foreground notification; it tracks no location.
package com.pelmerex;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocationUpdatesService extends Service {

	public static Notification mNotification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
