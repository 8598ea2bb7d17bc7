/*
 * Holds one point of interest: its geographic position, an altitude given either in metres or in
 * degrees, its icon source, its label and its actions. It also holds the derived values the
 * manager fills in before rendering: distance, bearing, X/Y/Z placement, model matrix and texture
 * handle. Setters only store user input, while the protected fields are written by POIManager in
 * the same package. Two direct float buffers supply per-vertex colour with the alpha used for
 * selected and unselected drawing.
 */
package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class POI {
	private double latitude = 0;
	private double longitude = 0;
	private double standartAltitude = 0;
	private double degreesAltitude = 0;
	private int iconRes = 0;
	private Bitmap iconBitmap = null;
	private String iconUrl=null;
	private ArrayList<POIaction> poiActionsList;
	private POIlabel poiLabel = null;
	
	
	protected int poi_ID; 
	/**
	 * -1 means no GL texture is loaded yet; POIManager loads one only while it is -1 or when a
	 * reload of all textures is forced.
	 */
	protected int textureHnadle = -1;
	/**
	 * Set from the native call result; POIManager uses the spread between the nearest and farthest
	 * POI to place each one in space.
	 */
	protected double distanceFromUserInKM = 0;
	protected double bearingFromUserInDegrees = 0;
	/**
	 * Tilt in degrees, clamped to ±45 in degrees mode; its sine gives Z.
	 */
	protected double rotationAngleOverZaxis = 0;
	protected double recalculatedAltitude = 0;
	protected float X = 0;
	protected float Y = 0;
	protected float Z = 0;
	
	protected FloatBuffer poiAlphaSelected;
	protected FloatBuffer poiAlphaNotSelected;
	
	/**
	 * Column-major 4x4 model matrix (16 floats), rebuilt by POIManager on each layout pass.
	 */
	protected float[] poiModelPositionMatrixInSpace;
	
	private final int mBytesPerFloat=4;
	
	
	public static final float POI_SIZE_LARGE = 1.5f;
	public static final float POI_SIZE_MEDIUM = 1f;
	public static final float POI_SIZE_SMALL = 0.5f;

	
	public POI(){
		poiActionsList =  new ArrayList<POIaction>();
		poiModelPositionMatrixInSpace = new float[16];
		
		//temp create default alpha modes for selected and not selected POIs
		float[] temp_alphasNotSelected = {
				//Front face   
			    1.0f, 1.0f, 1.0f, 0.6f,      
			    1.0f, 1.0f, 1.0f, 0.6f,     
			    1.0f, 1.0f, 1.0f, 0.6f,     
			    1.0f, 1.0f, 1.0f, 0.6f,
		   	    1.0f, 1.0f, 1.0f, 0.6f,   
			    1.0f, 1.0f, 1.0f, 0.6f};
		
		float[] temp_alphasSelected = {
				//Front face   
			    1.0f, 1.0f, 1.0f, 1f,      
			    1.0f, 1.0f, 1.0f, 1f,     
			    1.0f, 1.0f, 1.0f, 1f,     
			    1.0f, 1.0f, 1.0f, 1f,
		   	    1.0f, 1.0f, 1.0f, 1f,   
			    1.0f, 1.0f, 1.0f, 1f};
		
		// Six RGBA groups of four floats make 24 floats, or 96 bytes, in a native-order direct
		// buffer as GL attribute arrays need. The cast to Buffer makes position(0) resolve to
		// Buffer's method, so the call still links on runtimes whose FloatBuffer lacks the
		// covariant override. Rewinding is needed because put leaves the position at the end.
		poiAlphaSelected = ByteBuffer.allocateDirect(temp_alphasSelected.length * mBytesPerFloat)
        		.order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) poiAlphaSelected.put(temp_alphasSelected)).position(0);
        		
		poiAlphaNotSelected = ByteBuffer.allocateDirect(temp_alphasNotSelected.length * mBytesPerFloat)
        		.order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) poiAlphaNotSelected.put(temp_alphasNotSelected)).position(0);  
	}
	
	public void setLatitude(double latitude){
		this.latitude = latitude;
	
	}
	
	public void setLongitude(double longitude){
		this.longitude = longitude;
	}
	
	public void setIconRes(int res){
		this.iconRes=res;
	}
	
	public void addPoiActionToList(POIaction poiAction){
		poiActionsList.add(poiAction);
	}
	
	public void setPoiLabelProperty(POIlabel poiLabel){
		this.poiLabel = poiLabel;
	}
	
	public void setIconBitmap(Bitmap iconBitmap){
		this.iconBitmap=iconBitmap;
	}

	public void setIconFromUrl(String imageUrl){	
		iconUrl = imageUrl;
	}
	
	public void setDegreesAltitude(double degreesAltitude){
		this.degreesAltitude = degreesAltitude;
	}
	
	public void setStandartAltitude(double standartAltitude){
		this.standartAltitude = standartAltitude;
	}
	
	/** set the alpha value of a selected POI, clamped to 0..1*/
	public void setSelectedPoiAlpha(float alpha){
		
		// Example: 1.3 becomes 1 and -0.2 becomes 0; the RGB part stays white.
		if (alpha<0)
			alpha = 0;
		if (alpha>1)
			alpha = 1;
		
		float[] poiAlphas = {
				//Front face   
			   1.0f, 1.0f, 1.0f, alpha,      
			   1.0f, 1.0f, 1.0f, alpha,     
			   1.0f, 1.0f, 1.0f, alpha,     
			   1.0f, 1.0f, 1.0f, alpha,
		   	   1.0f, 1.0f, 1.0f, alpha,   
			   1.0f, 1.0f, 1.0f, alpha};
		
		// A new buffer replaces the old one rather than overwriting it, so code that kept the
		// previous reference still sees the old alpha.
		poiAlphaSelected = ByteBuffer.allocateDirect(poiAlphas.length * mBytesPerFloat)
        		.order(ByteOrder.nativeOrder()).asFloatBuffer();
        		
        		((Buffer) poiAlphaSelected.put(poiAlphas)).position(0);
	}
	
	/** set the alpha value of a not selected POI, clamped to 0..1*/
	public void setNotSelectedPoiAlpha(float alpha){
		
		if (alpha<0)
			alpha = 0;
		if (alpha>1)
			alpha = 1;
		
		float[] poiAlphas = {
				//Front face   
			   1.0f, 1.0f, 1.0f, alpha,      
			   1.0f, 1.0f, 1.0f, alpha,     
			   1.0f, 1.0f, 1.0f, alpha,     
			   1.0f, 1.0f, 1.0f, alpha,
		   	   1.0f, 1.0f, 1.0f, alpha,   
			   1.0f, 1.0f, 1.0f, alpha};
		
		poiAlphaNotSelected = ByteBuffer.allocateDirect(poiAlphas.length * mBytesPerFloat)
        		.order(ByteOrder.nativeOrder()).asFloatBuffer();
        		
        		((Buffer) poiAlphaNotSelected.put(poiAlphas)).position(0);
	}
	
	
	/**
	 * IDs are chosen and recorded by POIManager before it calls this.
	 */
	protected void setPoi_ID(int id){
		poi_ID = id;
	}
	
	public double getLatitude(){
		return latitude;
	}
	

	public double getLongitude(){
		return longitude;
	}
	
	public int getIconRes(){
		return iconRes;
	}

	/**
	 * Returns the live list, so changes made by callers affect this POI.
	 */
	public ArrayList<POIaction> getPoiActionList(){
		return poiActionsList;
	}
	
	public POIlabel getPoiLabelProperty(){
		return poiLabel;
	}
	
	public Bitmap getIconBitmap(){
		return iconBitmap;
	}
	
	public String getIconUrl(){
		return iconUrl;
	}
	
	public double getDegreesAltitude(){
		return degreesAltitude;
	}
	
	public double getStandartAltitude(){
		return standartAltitude;
	}
	
	public int getPoi_ID(){
		return poi_ID;
	}
	
	/**
	 * Kilometres, valid only after POIManager has prepared this POI for the current user location;
	 * 0 before that.
	 */
	public double getDistanceFromUser(){
		return distanceFromUserInKM;
	}
	
	/**
	 * Degrees normalised to 0..360 by POIManager.
	 */
	public double getBearing(){
		return bearingFromUserInDegrees;
	}
}
