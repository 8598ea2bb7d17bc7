package com.solnedex.arbrowser.general;

/**
 * A POI dot on the radar: offset from the radar centre in pixels (Y grows upward) and the POI's
 * bearing from the user.
 */
class RadarPOI {
	float X_value;
	float Y_value;
	float bearingInDegrees;
}
