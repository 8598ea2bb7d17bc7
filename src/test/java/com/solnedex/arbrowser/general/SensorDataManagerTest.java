/*
 * Tests SensorDataManager's two reading paths through a shadow SensorManager. The phone path uses
 * the rotation vector. The tablet path filters accelerometer and magnetic readings and builds its
 * rotation matrix from them. The three sensors are registered as fields are initialised, before
 * any test builds a manager. send() delivers each event only to listeners of that sensor.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.*;

import es.fenrerix.app.FenrerixTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(FenrerixTestRunner.class)
public class SensorDataManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
	/**
	 * Field initialisers run in order, so the sensors shadow already exists when sensor() adds to
	 * it.
	 */
	private final Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER), magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD),
			rotation = sensor(Sensor.TYPE_ROTATION_VECTOR);

	private Sensor sensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(1).build(), sensor);
	}

	@Test
	public void phoneTakesTheRotationVector() {
		SensorDataManager manager = new SensorDataManager(context, false);
		manager.startSensorReading();
		assertFalse(sensors.hasListener(manager, magnetic));
		float turn = (float) Math.sin(Math.PI / 4);
		send(rotation, 0, 0, turn, turn); // 90 degrees about z
		send(accelerometer, 9f, 0, 3f);
		assertEquals(-90, manager.getOrientationAroundChoosenAxis(0), 0.01);
		assertEquals(9f, manager.getAccelerometerValueAroundChoosenAxis(0), 0);
	}

	@Test
	public void tabletFiltersAccelerometerAndMagneticReadings() {
		SensorDataManager manager = new SensorDataManager(context, true);
		manager.startSensorReading();
		assertFalse(sensors.hasListener(manager, rotation));
		float[] gravity = { 3f, 4f, 8.3f }, field = { 10f, 20f, -40f };
		send(accelerometer, gravity);
		// low-pass (0.075 of the step) then the first Kalman gain 0.92 / (0.92 + 90)
		assertEquals(8.3 * 0.075 * 0.92 / 90.92, manager.getAccelerometerValueAroundChoosenAxis(2), 1e-6);
		// A copy is kept so that a later change to the returned array cannot alter the baseline.
		float[] before = manager.getCurrentRotationMatrix().clone();
		send(magnetic, field);
		assertArrayEquals("too little filtered signal yet", before, manager.getCurrentRotationMatrix(), 0);
		for (int i = 0; i < 100; i++) {
			send(accelerometer, gravity);
			send(magnetic, field);
		}
		// steady readings settle at the reading itself
		assertEquals(gravity[2], manager.getAccelerometerValueAroundChoosenAxis(2), 0.05);
		float[] expected = new float[16];
		// The expected 16-value matrix comes straight from the raw readings; a true result means
		// gravity and field gave a usable matrix.
		assertTrue(SensorManager.getRotationMatrix(expected, null, gravity, field));
		assertArrayEquals(expected, manager.getCurrentRotationMatrix(), 1e-4f);
	}
}
