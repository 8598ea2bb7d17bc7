package com.solnedex.arbrowser.general;

/** Angle conversions for the sensor code. */
class GeoUtils {
	static double radToDegrees(double radians) {
		return radians * 180.0 / Math.PI;
	}
}
