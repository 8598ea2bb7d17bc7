/* EADBrowser: JNI library of POIManager. The licence part (calcUserCoordsAndVarsInSpace) is a
 * stand-in for the maker's licence check: it always refuses, makes no key and computes nothing.
 * calcPoiRadarPosition places a POI on the radar. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include "com_solnedex_arbrowser_general_POIManager.h"

/* Always throws java.lang.SecurityException naming the package; returns no result. */
JNIEXPORT jdoubleArray JNICALL Java_com_solnedex_arbrowser_general_POIManager_calcUserCoordsAndVarsInSpace
		(JNIEnv *env, jobject self, jdouble userLat, jdouble userLng, jdouble poiLat, jdouble poiLng,
		jstring pname, jstring pk, jstring pkst) {
	char msg[512];
	const char *name = pname != NULL ? (*env)->GetStringUTFChars(env, pname, NULL) : NULL;
	jclass securityException;
	(void) self; (void) userLat; (void) userLng; (void) poiLat; (void) poiLng; (void) pk; (void) pkst;
	snprintf(msg, sizeof msg, "EADBrowser: no licence for %s", name != NULL ? name : "(no package)");
	if (name != NULL)
		(*env)->ReleaseStringUTFChars(env, pname, name);
	securityException = (*env)->FindClass(env, "java/lang/SecurityException");
	if (securityException != NULL)
		(*env)->ThrowNew(env, securityException, msg);
	return NULL;
}

/* {x, y}: radius * poiDist / maxDist along the unit vector of (poiX, poiY); {0, 0} for a zero
 * vector or a zero maxDist. */
JNIEXPORT jfloatArray JNICALL Java_com_solnedex_arbrowser_general_POIManager_calcPoiRadarPosition
		(JNIEnv *env, jobject self, jdouble maxDist, jdouble minDist, jdouble radius, jdouble poiDist,
		jdouble poiX, jdouble poiY) {
	jfloat xy[2] = {0, 0};
	double length = sqrt(poiX * poiX + poiY * poiY);
	jfloatArray result;
	(void) self; (void) minDist;
	if (length > 0 && maxDist != 0) {
		double scale = radius * poiDist / maxDist;
		xy[0] = (jfloat) (scale * poiX / length);
		xy[1] = (jfloat) (scale * poiY / length);
	}
	result = (*env)->NewFloatArray(env, 2);
	if (result != NULL)
		(*env)->SetFloatArrayRegion(env, result, 0, 2, xy);
	return result;
}
