/*
 * Tests three things about RadarRenderer: its layout per orientation, its pause handshake, and how
 * it turns accelerometer readings into orientation changes. Layout is read from a frame that a
 * real SurfaceDrawerThread draws onto the test Surface, whose posted canvases land in a queue. The
 * other tests call pauseRadarRenderer on a second thread, or call onDraw directly after pushing
 * each reading through the shadow SensorManager.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.hardware.*;
import android.os.*;

import es.fenrerix.app.FenrerixTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.*;

@RunWith(FenrerixTestRunner.class)
public class RadarRendererTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A 480x320 surface whose frames the test reads (Robolectric's own holder locks no canvas). */
	static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Every posted canvas is queued, but disc() reads only the first.
		 */
		final BlockingQueue<Canvas> posted = new LinkedBlockingQueue<>();

		@Override
		public Canvas lockCanvas() {
			// Each lock returns a fresh bitmap canvas, so every posted frame keeps its own draw
			// history for ShadowCanvas.
			return new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted.add(canvas);
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 480, 320);
		}
	}

	/** Centre and radius of the radar disc in one frame that SurfaceDrawerThread draws. */
	static String disc(RadarRenderer radar) throws InterruptedException {
		Surface surface = new Surface();
		radar.surfaceCreated(surface);
		radar.surfaceDestroyed(surface);
		SurfaceDrawerThread drawer = new SurfaceDrawerThread(surface, radar);
		drawer.setRunning(true);
		drawer.start();
		// Waits up to ten seconds for the first frame. The drawing thread is then stopped and
		// joined so it is not left running.
		Canvas frame = surface.posted.poll(10, TimeUnit.SECONDS);
		drawer.setRunning(false);
		drawer.join();
		// The first circle drawn is taken as the radar disc.
		ShadowCanvas.CirclePaintHistoryEvent disc = shadowOf(frame).getDrawnCircle(0);
		return disc.centerX + "," + disc.centerY + " r" + disc.radius;
	}

	@Test
	public void drawsInPortraitAndBothLandscapes() throws Exception {
		POIManager pois = new POIManager(context);
		SensorDataManager sensors = new SensorDataManager(context, false);
		// Worked layout on 480x320: the disc keeps radius 50, with its centre 65 px in from the
		// edges it sits against. Portrait puts it top-left at (65, 65). Orientation 1 puts it
		// top-right, at x = 480 - 65 = 415. Orientation 2 puts it bottom-left, at y = 320 - 65 =
		// 255.
		assertEquals("65.0,65.0 r50.0", disc(new RadarRenderer(context, sensors, pois, null, 0, false)));
		assertEquals("415.0,65.0 r50.0", disc(new RadarRenderer(context, sensors, pois, null, 1, false)));
		assertEquals("65.0,255.0 r50.0", disc(new RadarRenderer(context, sensors, pois, null, 2, false)));
	}

	@Test
	public void pauseHoldsTheCallerUntilResume() throws Exception {
		RadarRenderer radar = new RadarRenderer(context, new SensorDataManager(context, false), new POIManager(context), null, 0, false);
		Thread caller = new Thread(radar::pauseRadarRenderer);
		caller.start();
		// Spins until the caller blocks in WAITING. If the caller finished instead, the next
		// assertion fails because pause returned without waiting.
		while (caller.isAlive() && caller.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		assertTrue("pause did not wait", caller.isAlive());
		radar.resumeRadarRenderer();
		// The timed join makes a resume that wakes nobody fail the test instead of hanging it.
		caller.join(10000);
		assertFalse("still paused after resume", caller.isAlive());
	}

	@Test
	public void phoneOrientationFollowsSevenReadingVotes() {
		ShadowSensorManager host = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		host.addSensor(accelerometer);
		SensorDataManager sensors = new SensorDataManager(context, false);
		sensors.startSensorReading();
		List<Integer> told = new ArrayList<>();
		// arg1 of each message from the renderer is the orientation code it switched to.
		Handler handler = new Handler(Looper.getMainLooper(), message -> told.add(message.arg1));
		// Starting orientation 3 matches none of the codes the readings lead to, so the first
		// settled vote is reported.
		RadarRenderer radar = new RadarRenderer(context, sensors, new POIManager(context), handler, 3, false);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		// Three blocks of seven x readings, each with z 3. The first block is all 9 and gives 1.
		// In the second, negative readings outnumber positive ones four to three, giving 2. The
		// third holds two large positive, two large negative and three small readings, giving 0.
		float[] x = { 9, 9, 9, 9, 9, 9, 9, /* right */ -9, 9, -9, 9, -9, 5, -8, /* portrait */ 9, -9, 6, -6, 0, 1, 3 };
		for (int i = 0; i < x.length; i++) {
			host.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x[i], 0, 3 })
					.setTimestamp(i + 1).build());
			// One onDraw per reading, then idling delivers any message it posted to the handler.
			radar.onDraw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
			if (i == 5)
				assertTrue("changed before the seventh reading", told.isEmpty());
		}
		assertEquals(List.of(1, 2, 0), told);
	}
}
