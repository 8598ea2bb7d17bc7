/*
 * Shares one SensorManager between the example and the code it drives. The sensors are added to
 * its shadow before SensorDataManager starts reading, and events pushed through that shadow reach
 * the manager's listeners. The same POIManager and SensorDataManager instances are then handed to
 * RadarRenderer, so the frame it draws uses the POIs and readings set up earlier. Nothing is
 * asserted; results are only printed. The placement's SecurityException is caught so the sensor,
 * radar and audio steps still run.
 */
package com.solnedex.arbrowser.general;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import es.fenrerix.app.FenrerixTestRunner;
import es.fenrerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR browser library's example (not part of the test run): Robolectric plays the host (sensors,
 * media). It adds POIs, asks to place them (the maker's licence check refuses), feeds sensor
 * readings, draws the radar, plays an audio stream, and prints what came back.
 */
@RunWith(FenrerixTestRunner.class)
public class ArBrowserExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		// The application's SensorManager is a Robolectric shadow. Sensors are added here, before
		// startSensorReading further down, so they exist when the manager registers its listeners.
		ShadowSensorManager host = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		host.addSensor(accelerometer);
		host.addSensor(rotation);

		POIManager pois = new POIManager(context);
		// Each pair is latitude then longitude. addSinglePOI returns the id it gives the POI, and
		// that id is printed.
		for (double[] at : new double[][] { { 42.8805, -8.5457 }, { 42.8770, -8.5440 } }) {
			POI poi = new POI();
			poi.setLatitude(at[0]);
			poi.setLongitude(at[1]);
			poi.setIconRes(R.drawable.icon);
			System.out.println("POI " + pois.addSinglePOI(poi) + " at " + at[0] + ", " + at[1]);
		}
		Location me = new Location("gps");
		me.setLatitude(42.8782);
		me.setLongitude(-8.5448);
		pois.setMyLocation(me);
		try {
			pois.initiatePoiArrayListForRendering();
		} catch (SecurityException refused) {
			System.out.println("Placement refused: " + refused.getMessage());
		}
		// getPoiById(0) is the first POI added. Its texture handle and the radar list size show
		// what placement left behind when it was refused.
		System.out.println("POI 0 texture " + pois.getPoiById(0).textureHnadle + ", radar dots "
				+ pois.getRadarPoisToDraw().size());

		// false selects the phone path, which listens to the rotation vector rather than the
		// magnetic field, as SensorDataManagerTest checks.
		SensorDataManager sensors = new SensorDataManager(context, false);
		sensors.startSensorReading();
		// For a turn of angle a about z, the rotation vector is (0, 0, sin(a/2)) with scalar part
		// cos(a/2). Here a/2 is 30 degrees, giving 0.5 and about 0.866.
		float half = (float) Math.toRadians(60) / 2; // turned 60 degrees about z
		host.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation,
				new float[] { 0, 0, (float) Math.sin(half), (float) Math.cos(half) }).setTimestamp(1).build());
		// On the phone path the accelerometer value is read back unfiltered, as
		// SensorDataManagerTest shows for 9, so axis 0 prints the x value 0.4.
		host.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0.4f, 0.2f, 9.8f }).setTimestamp(2).build());
		System.out.printf("Sensors: azimuth %.1f degrees, accelerometer x %.1f%n",
				sensors.getOrientationAroundChoosenAxis(0), sensors.getAccelerometerValueAroundChoosenAxis(0));

		// The handler is null, the orientation is 0 (portrait) and the tablet flag is false.
		// onDraw is called directly instead of through a surface.
		RadarRenderer radar = new RadarRenderer(context, sensors, pois, null, 0, false);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		radar.onDraw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// The first circle drawn is taken as the radar disc, and the path check shows whether the
		// north marker was drawn.
		ShadowCanvas.CirclePaintHistoryEvent disc = drawn.getDrawnCircle(0);
		System.out.println("Radar (portrait): disc at " + disc.centerX + ", " + disc.centerY + " radius "
				+ disc.radius + ", " + drawn.getCirclePaintHistoryCount() + " circles, north marker "
				+ drawn.hasDrawnPath());

		String url = "http://www.tvchannel.example/radio/directo.mp3";
		// MediaInfo(60000, 0) means a 60-second duration and no preparation delay, so preparation
		// completes as soon as the main looper is idled.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// The create listener captures the MediaPlayer that the dialog builds internally, so its
		// shadow state can be printed afterwards.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		new AudioStreamingPlayerDialog(context, url, 0, new Handler(Looper.getMainLooper()), false);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Audio " + url + ": " + shadowOf(players.get(0)).getState());
	}
}
