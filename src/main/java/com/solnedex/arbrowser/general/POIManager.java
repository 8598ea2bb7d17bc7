/*
 * Turns a user location and a list of POIs into data for the GL renderer and the radar. POIs are
 * added with generated or custom IDs and marked for refresh. initiatePoiArrayListForRendering then
 * loads each POI's texture and asks native code for its bearing, distance and X/Y direction. It
 * spreads POIs between 7 and 22 units from the user by relative distance, tilts them by altitude,
 * builds their model matrices, and finally computes radar positions. Most methods synchronize on
 * the manager so threads see consistent lists, and boolean flags report when the list or radar has
 * changed.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * Keeps the POI list, the radar list and the ID list. Removal uses one index for all three, so
 * they are kept in the same order. The radar list may be shorter: POIs added since the last
 * rebuild have no radar entry yet.
 */
class POIManager {
	
	/**
	 * The mode chooses how the Z tilt is derived: from metre altitudes relative to the user, or
	 * from a per-POI angle.
	 */
	public static int STANDARD_ALTITUDE_MODE = 100;
	public static int DERGEES_ALTITUDE_MODE = 101;
	private static final int DEFOULT_RADAR_RADIUS = 50;
	private Context mContext;
	private Location myLocation = null;
	
	private ArrayList<POI> currentPoiList;
	private ArrayList<RadarPOI> RadarPoiList;
	private ArrayList<Integer> poi_IDs;

	private double maxDistance = 0;
	private double minDistance = 0;
	private double maxAltitudeValue = 0;
	private double avgDistanceinMETERS = 0;                                              
	private int altitudeMode = STANDARD_ALTITUDE_MODE;
	private float poiScaleFactor = 1f;
	private int radarRadius;   // in pixels from dpi
	/**
	 * Set when POIs or the location change, and cleared only by a completed rebuild.
	 */
	private boolean isToRefresh = false;
	private boolean isPoiInView;
	private int poiNumInView = 0;
	private boolean isRadarUpdated = false;
	private boolean isPoiListUpdated = false;
	/**
	 * When true, the next rebuild reloads every texture even if a handle exists; it is reset after
	 * that rebuild.
	 */
	private boolean reInitiateFromPauseFlag = false;
	
	static{
	System.loadLibrary("EADBrowser");
		
	}
	
	/** native functions */
	private native double[] calcUserCoordsAndVarsInSpace(double userLat, double userLng, double poiLat, double poiLng, String pname, String pk, String pkst);
	private native float[] calcPoiRadarPosition(double maxDist, double minDist, double radius, double poiDist, double poiX, double poiY);

	
	public POIManager(Context context){
		mContext = context;
		radarRadius = (int)dpiToPixels(DEFOULT_RADAR_RADIUS);
		currentPoiList = new ArrayList<POI>();
		RadarPoiList = new ArrayList<RadarPOI>();
		poi_IDs = new ArrayList<Integer>();
	
	
	}
	/** add a POI to the POIsToRender list*/
	public synchronized int addSinglePOI(POI poi){
		// generateNewId has already recorded the ID in poi_IDs, which keeps that list aligned with
		// currentPoiList.
		int currentID = generateNewId();
		poi.setPoi_ID(currentID);
		currentPoiList.add(poi);
		setToRefresh(true);
		return currentID;
	}
	
	/** add a POI to the POIsToRender list with user defined POI ID*/
	public synchronized boolean addSinglePOIwithCustomID(POI poi, int customID){ 	
		boolean isNewPoiID = true;
		// Linear scan; a duplicate leaves all lists unchanged and returns false.
		for (int i=0; i<poi_IDs.size(); i++){
			if (poi_IDs.get(i).intValue()==customID){
				isNewPoiID = false;
				break;
			}
		}
		if (isNewPoiID){
			poi_IDs.add(customID);
			poi.setPoi_ID(customID);
			currentPoiList.add(poi);
			setToRefresh(true);
		}
		return isNewPoiID;
	}
	
	
	/** remove a POI by ID*/
	public synchronized boolean removePoiByID(int POIid){
		boolean poiIDfound=false;
		int poiIndex=0;
		if (!poi_IDs.isEmpty()){
			for (int i=0; i<poi_IDs.size(); i++){
				if (poi_IDs.get(i)==POIid){
					poiIndex = i;
					poiIDfound = true;
					break;
				}
			}
		}
		if (poiIDfound){
			// GLES20 calls act on the GL context current on the calling thread, so the texture is
			// freed only when this runs there.
			tempVar[0] = currentPoiList.get(poiIndex).textureHnadle;
			GLES20.glDeleteTextures(1,  tempVar, 0);
			currentPoiList.remove(poiIndex);
			if (poiIndex < RadarPoiList.size()){
				RadarPoiList.remove(poiIndex);
			}
			poi_IDs.remove(poiIndex);
			// Both flags are raised so the renderer redraws the list and the radar without a full
			// rebuild.
			setRadarUpdated(true);
			setPoiListUpdated(true);
			return true;
		}else{
			return false;
		}
	}
	
	/** get thr POIsToRender array list*/
	public synchronized ArrayList<POI> getPoisToGLRender(){
		// Returns the live list; iterating it outside this lock can race with add and remove.
		return currentPoiList;
	}
	
	public synchronized ArrayList<RadarPOI> getRadarPoisToDraw(){
		return RadarPoiList;
	}
	
	/** create - "POIsToRender array of POI elements (model matrix, user distance..) that created here and used while rendering."*/
	public synchronized void initiatePoiArrayListForRendering(){
		// Without a location nothing is computed and the refresh flag stays set. Order matters:
		// per-POI distances must exist before min/max scaling, and min/max must exist before radar
		// positions.
		if (myLocation!=null){
			// prepareRadarPoisToDraw appends, so old entries are dropped first to keep radar
			// indices matching POI indices.
			RadarPoiList.clear();
			int pNum = currentPoiList.size();
			for (int i=0; i<pNum; i++ ){
				preparePoiForGLRender(i);
			}
			// Cleared only after the loop, so every POI has reloaded its texture in this pass.
			reInitiateFromPauseFlag = false;
			calculatePoiPresiceLocationIn3Dspace();
			prepareRadarPoisToDraw();
			setToRefresh(false);
			setPoiListUpdated(true);
		}
	}
	
	int[] tempVar = new int[1];
	/** load the POI Texture - this method also calculate initial user distance, bearing and altitude.  */
	public synchronized void preparePoiForGLRender(int indx){
		// Precondition: myLocation is set, since it is dereferenced below.
		POI poi = currentPoiList.get(indx);
		if (poi!=null){
			// Icon source priority is resource ID, then a supplied bitmap, then a URL. A failed
			// URL load leaves the handle at -1, so the next rebuild tries again.
			if (poi.textureHnadle==-1 || reInitiateFromPauseFlag){
				if (poi.getIconRes()!=0){
					poi.setIconBitmap(BitmapFactory.decodeResource(mContext.getResources(), poi.getIconRes()));
					poi.textureHnadle = TextureHelper.loadTextureFromBitmap(mContext, poi.getIconBitmap());
				}else if (poi.getIconBitmap()!=null){
					poi.textureHnadle = TextureHelper.loadTextureFromBitmap(mContext, poi.getIconBitmap());
				}else if (poi.getIconUrl()!=null){
					Bitmap b = UrlBitmapLoader.loadBitmapFromUrl(poi.getIconUrl());
					if (b!=null){
						poi.textureHnadle = TextureHelper.loadTextureFromBitmap(mContext, b);
						currentPoiList.get(indx).setIconBitmap(b);
					}
				}	
			}
			// The label logo is decoded once and kept on the label.
			if ((poi.getPoiLabelProperty()!= null) && (poi.getPoiLabelProperty().getLabelLogoResource() != 0) && (poi.getPoiLabelProperty().getLabellogoBitmap() == null)){
				poi.getPoiLabelProperty().setLabellogoBitmap(BitmapFactory.decodeResource(mContext.getResources(), poi.getPoiLabelProperty().getLabelLogoResource()));
			}	 
			String arr = ARbrowserView.pk;
			String pname = mContext.getPackageName();
			String rarr = ARbrowserView.sString(pname+ARbrowserView.redClean(arr)+pname);
			double[] varians = calcUserCoordsAndVarsInSpace(myLocation.getLatitude(), myLocation.getLongitude(), poi.getLatitude(), poi.getLongitude(), pname, arr, rarr);
			// Normalises the native bearing to 0..360; for example, -30 gives 330.
			poi.bearingFromUserInDegrees = (varians[0]+360)%360;
			poi.distanceFromUserInKM = varians[1];
			poi.X = (float) varians[2];
			poi.Y = (float) varians[3];
			
			if (altitudeMode ==  POIManager.DERGEES_ALTITUDE_MODE){
				float degreesAltitude = (float) poi.getDegreesAltitude();
				// A zero angle leaves the previous tilt and Z untouched. Example: 60 clamps to 45,
				// giving Z = sin 45° ≈ 0.707.
				if (degreesAltitude!=0){
					if (degreesAltitude>45){
						poi.rotationAngleOverZaxis = 45;
					}else if (degreesAltitude<-45){
						poi.rotationAngleOverZaxis = -45;
					}else{
						poi.rotationAngleOverZaxis = degreesAltitude;
					}
					poi.Z =(float)Math.sin(Math.toRadians(poi.rotationAngleOverZaxis));
				}
			}
		}
	}
	
	private void calculatePoiPresiceLocationIn3Dspace(){
		synchronized (this) {
			if (!currentPoiList.isEmpty()){
				// Both extremes start at the first POI's distance, and the loop widens them.
				maxDistance = currentPoiList.get(0).distanceFromUserInKM;
				minDistance = currentPoiList.get(0).distanceFromUserInKM;
				maxAltitudeValue = 0;
				double userAltitude = myLocation.getAltitude();
				for (int i=0; i<currentPoiList.size(); i++){
					if (currentPoiList.get(i).distanceFromUserInKM>=maxDistance){
						maxDistance = currentPoiList.get(i).distanceFromUserInKM;
					}else if(currentPoiList.get(i).distanceFromUserInKM<minDistance){
						minDistance = currentPoiList.get(i).distanceFromUserInKM;
					}
					if (altitudeMode == POIManager.STANDARD_ALTITUDE_MODE){
						// Altitude relative to the user in metres; maxAltitudeValue keeps the
						// largest magnitude so the scaling is symmetric.
						currentPoiList.get(i).recalculatedAltitude = currentPoiList.get(i).getStandartAltitude() - userAltitude;
						if (this.maxAltitudeValue < Math.abs(currentPoiList.get(i).recalculatedAltitude)){
							this.maxAltitudeValue = Math.abs(currentPoiList.get(i).recalculatedAltitude);
						}
					}
			}
		}
		this.avgDistanceinMETERS = ((maxDistance-minDistance)*1000); 
		double multyplyFactoredDistance = 0;
		double multyplyFactoredAltitude =0;
		double factoredDistanceFromTarget = 0;
		double zAngle = 0;
		double tempFloat = 0;
		// These guards avoid dividing by zero. With all distances equal, every POI sits 7 units
		// out; with no altitude spread, every tilt is 0.
		if (avgDistanceinMETERS!=0){
			// Maps the distance spread onto 0..15 units. Example: POIs at 0.2 and 0.5 km give a
			// 300 m spread and a factor of 0.05, so the far one gets 15 and the near one 0.
			multyplyFactoredDistance = 15/avgDistanceinMETERS;
		}
		if (maxAltitudeValue!=0){
			// Maps ±maxAltitudeValue onto ±45 degrees. Example: a maximum of 100 m gives 0.45, so
			// a POI 100 m above tilts 45° and one 50 m below tilts -22.5°.
			multyplyFactoredAltitude = 90/(maxAltitudeValue*2);  
		}
		int sizeP = currentPoiList.size();
		for (int i=0; i<sizeP; i++){
			factoredDistanceFromTarget = ((currentPoiList.get(i).distanceFromUserInKM-minDistance)*1000)*multyplyFactoredDistance;
			if (altitudeMode == POIManager.STANDARD_ALTITUDE_MODE){
				zAngle = currentPoiList.get(i).recalculatedAltitude*multyplyFactoredAltitude;
				currentPoiList.get(i).rotationAngleOverZaxis = zAngle;
				currentPoiList.get(i).Z = (float) Math.sin(Math.toRadians(zAngle));
			}
			Matrix.setIdentityM(currentPoiList.get(i).poiModelPositionMatrixInSpace, 0);
			// The direction (X, Y, Z) is scaled by the factored distance plus 7, so the nearest
			// POI is 7 units away and the farthest 22.
			tempFloat = currentPoiList.get(i).X*(factoredDistanceFromTarget+7);
	        Matrix.translateM(currentPoiList.get(i).poiModelPositionMatrixInSpace, 0, (float)tempFloat, (float)(currentPoiList.get(i).Y*(factoredDistanceFromTarget+7)), (float)(currentPoiList.get(i).Z*(factoredDistanceFromTarget+7)));
	        // After translating, the quad is rotated 90° about X, turned by minus its bearing
	        // about Y, then tilted by its Z angle. Because the translation comes first, these
	        // rotations happen about the POI's own position.
	        Matrix.rotateM(currentPoiList.get(i).poiModelPositionMatrixInSpace, 0, 90, 1.0f, 0.0f, 0.0f);
	        Matrix.rotateM(currentPoiList.get(i).poiModelPositionMatrixInSpace, 0, (float)-currentPoiList.get(i).bearingFromUserInDegrees, 0.0f, 1.0f, 0.0f);
	        Matrix.rotateM(currentPoiList.get(i).poiModelPositionMatrixInSpace, 0, (float)currentPoiList.get(i).rotationAngleOverZaxis, 1.0f, 0.0f, 0.0f);
	        // Scaling last resizes the quad in place; a factor of 1 is skipped because it changes
	        // nothing.
	        if (poiScaleFactor != 1){
	        	Matrix.scaleM(currentPoiList.get(i).poiModelPositionMatrixInSpace, 0, poiScaleFactor, poiScaleFactor, poiScaleFactor);
	        }
		}
		}
	}	
	
	private void prepareRadarPoisToDraw() {
		synchronized (this) {
		int sizeP = currentPoiList.size();
		// Runs after calculatePoiPresiceLocationIn3Dspace, so maxDistance and minDistance describe
		// the current list; entries are appended in POI order.
		for (int i=0; i<sizeP; i++){
			RadarPOI rdrpoi = new RadarPOI();
			float[] result = calcPoiRadarPosition(maxDistance, minDistance, radarRadius, currentPoiList.get(i).distanceFromUserInKM, currentPoiList.get(i).X, currentPoiList.get(i).Y);
			rdrpoi.X_value = result[0];
			rdrpoi.Y_value = result[1];
			rdrpoi.bearingInDegrees = (float) currentPoiList.get(i).bearingFromUserInDegrees;
			RadarPoiList.add(rdrpoi);
		}
		setRadarUpdated(true);
		}
	}

	/**
	 * Only stores the location and requests a refresh; positions are recomputed on the next
	 * rebuild.
	 */
	public synchronized void setMyLocation(Location myLoc){
		this.myLocation = myLoc;
		setToRefresh(true);
	}
	
	public synchronized Location getMyCurrentLocation(){
		return this.myLocation;
	}
	
	public synchronized ArrayList<POI> getPoiList(){
		return currentPoiList;
	}

	public synchronized POI getPoiByIndex(int index){
		if (index>=0 && index<currentPoiList.size()){
			if (!currentPoiList.isEmpty()){
				return currentPoiList.get(index);
			}else{
				return null;
			}
		}else{
			return null;
		}
		
	}
	
	/** get a POI by ID*/
	public synchronized POI getPoiById(int POIid){
		POI poi = null;
		int poiIndex = getPoiIndexById(POIid);
		if (poiIndex!=-1){
			poi = currentPoiList.get(poiIndex);
		}
		return poi;
	}
	
	/** get a POI index by ID*/
	public synchronized int getPoiIndexById(int POIid){
		int poiIndex = -1;
		if (!currentPoiList.isEmpty()){
			for (int i=0; i<currentPoiList.size(); i++){
				if (currentPoiList.get(i).poi_ID == POIid){
					poiIndex = i;
					break;
				}
			}
		}
		return poiIndex;
		
	}

	
	public synchronized boolean isToRefresh() {
		return isToRefresh;
	}

	public synchronized boolean setToRefresh(boolean refreshFlag) {
		isToRefresh = refreshFlag;
		return refreshFlag;
	}
	
    public synchronized int getPoiListSize() {
		return currentPoiList.size();
	}
    
    /**
     * Takes dp and stores pixels; radar positions use the new value on the next rebuild.
     */
    public synchronized void setcurentRadarRadius(int radius){
    	radarRadius = (int) dpiToPixels(radius);
    }
    
    /** generate a poi unic ID*/
    private synchronized int generateNewId() {
		// Finds the smallest non-negative ID not yet used, restarting the scan after each hit.
		// Example: with IDs {0, 2, 1}, the candidates 0, 1 and 2 each hit, so 3 is returned.
		int POI_ID = 0;
		int i=0;
		while(i<poi_IDs.size()){
			if (POI_ID==poi_IDs.get(i)){
				POI_ID=POI_ID+1;
				i=0;
			}else{
				i++;
			}
		}
		// Recording the ID here means custom IDs added later cannot collide with it.
		poi_IDs.add(POI_ID);
		return POI_ID;
	}

    
    /**convert dpi to pixels*/
	private float dpiToPixels(float dpi){
		Resources r = mContext.getResources();
		// Converts density-independent units to rounded pixels; for example, 50 at density 2.0
		// gives 100.
		float px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, r.getDisplayMetrics()));

		return px;		
	}
	
	/** clear currentPoiList*/
	public synchronized void clearPoisFromRendering() {
		if (!currentPoiList.isEmpty()){
			for (int i=0; i<currentPoiList.size(); i++){
				tempVar[0] = currentPoiList.get(i).textureHnadle;
				GLES20.glDeleteTextures(1,  tempVar, 0);
			}
		}
		// All three lists are cleared together so they stay aligned.
		currentPoiList.clear();
		RadarPoiList.clear();
		poi_IDs.clear();
	}
	
	protected synchronized boolean isPoiListEmpty() {
		return currentPoiList.isEmpty();
	}

	public synchronized boolean isPoiInView() {
		return isPoiInView;
	}

	public synchronized void setPoiInView(boolean isPoiInView) {
		this.isPoiInView = isPoiInView;
	}

	public synchronized int getPoiNumInView() {
		return poiNumInView;
	}

	public synchronized void setPoiNumInView(int poiNumInView) {
		this.poiNumInView = poiNumInView;
	}


	/**
	 * Takes effect on the next rebuild.
	 */
	public void setPoiScaleFactor(float scaleFactor){
		poiScaleFactor = scaleFactor;
	}
	
	public synchronized boolean isRadarUpdated() {
		return isRadarUpdated;
	}

	public synchronized void setRadarUpdated(boolean isRadarUpdated) {
		this.isRadarUpdated = isRadarUpdated;
	}

	public synchronized boolean isPoisListUpdated() {
		return isPoiListUpdated;
	}

	public synchronized void setPoiListUpdated(boolean isPoiListUpdated) {
		this.isPoiListUpdated = isPoiListUpdated;
	}
	
	public synchronized void setInitTexturesAgain(boolean flag) {
		this.reInitiateFromPauseFlag = flag;
	}
	
	public synchronized void setAltitudeMode(int mode) {
		// Any other value is ignored, so the current mode is kept.
		if (mode == STANDARD_ALTITUDE_MODE || mode == DERGEES_ALTITUDE_MODE)
			altitudeMode = mode;
	}

}
