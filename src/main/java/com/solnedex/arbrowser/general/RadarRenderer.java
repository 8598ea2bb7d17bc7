/*
 * Draws a translucent radar overlay on a SurfaceView: a filled disc with two rings and a centre
 * dot, a rotating "N" triangle, and one dot per point of interest. Each onDraw copies the point
 * list from POIManager only when that manager flags an update, reads heading and accelerometer
 * values from SensorDataManager, and picks one of three layouts: portrait, landscape left or
 * landscape right. In auto mode, orientation changes are posted to a Handler. A
 * SurfaceDrawerThread built with this view is started when the surface is created and joined when
 * it is destroyed. Setters adjust colours, alphas, sizes and offsets under the object lock.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

class RadarRenderer extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Default colours are parsed once, when the class loads. The setters below replace only the
	 * per-instance copies.
	 */
	private static final int DEFOULT_RADAR_BG_COLLOR = Color
			.parseColor("#319ce7");
	private static final int DEFOULT_RADAR_LINES_COLLOR = Color
			.parseColor("#1671b1");
	private static final int DEFOULT_SELECTED_POI_COLLOR = Color
			.parseColor("#ed0707");
	private static final int DEFOULT_TRIANGLE_COLLOR = Color
			.parseColor("#adb3b5");
	/**
	 * Alphas are on the 0–255 scale. onDraw applies them after setColor, because setColor also
	 * overwrites the paint's alpha with the colour's own alpha.
	 */
	private static final int DEFOULT_RADAR_BG_ALPHA = 120;
	private static final int DEFOULT_RADAR_LINES_ALPHA = 155;
	/**
	 * Radius and point size are in dp. The constructor and setters convert them to pixels with
	 * dpiToPixels.
	 */
	private static final int DEFOULT_RADAR_RADIUS = 50;
	private static final float DEFOULT_POI_SIZE = 3.0F;
	private static final int DEFOULT_RADAR_OFFSET = 0;
	private static final int DEFOULT_POI_COLLOR = Color.WHITE;
	/**
	 * Layout codes. The current one is also the value sent in Message.arg1 when the detected
	 * orientation changes.
	 */
	private static final int ORIENTATION_PORTRAIT = 0;
	private static final int ORIENTATION_LANDSCAPE_LEFT = 1;
	private static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
	/**
	 * Allowed values of the orientationMode constructor argument. Only ALL (3) turns on
	 * accelerometer detection. The other three force the layout whose ORIENTATION_ code has the
	 * same number.
	 */
	private static int POPUP_ORIENTATION_ALL = 3;
	private static int POPUP_ORIENTATION_PORTRAIT = 0;
	private static int POPUP_ORIENTATION_LANDSCAPE_LEFT = 1;
	private static int POPUP_ORIENTATION_LANDSCAPE_RIGHT = 2;
	private Paint radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint NcharPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint poiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint poiColoredPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Context mContext;
	/**
	 * Distance in pixels from the view's top-left corner to the radar centre, on both axes, in
	 * portrait. Set by initRadarVars as radius + 15.
	 */
	private float radarCenter;
	private float smallRingRadius;
	private float BiggRingRadius;
	private int triangleColor = DEFOULT_TRIANGLE_COLLOR;
	private int radarBGcolor = DEFOULT_RADAR_BG_COLLOR;
	private int radarLinescolor = DEFOULT_RADAR_LINES_COLLOR;
	private Path path;
	private Matrix rotate;
	private int radarBGalpha = DEFOULT_RADAR_BG_ALPHA;
	private int radarLinesAlpha = DEFOULT_RADAR_LINES_ALPHA;
	private int radarRadius;
	private float radarPoiSize = DEFOULT_POI_SIZE;
	private int radarPoiColor = DEFOULT_POI_COLLOR;
	private int radarPoiSelectedColor = DEFOULT_SELECTED_POI_COLLOR;
	private int radarXOffset = DEFOULT_RADAR_OFFSET;
	private int radarYOffset = DEFOULT_RADAR_OFFSET;
	/**
	 * Local copy of the points to draw, refilled only when POIManager reports an update. X_value
	 * and Y_value are offsets from the radar centre, with Y pointing up.
	 */
	private ArrayList<RadarPOI> RadarPoiList = new ArrayList<RadarPOI>();
	/**
	 * Angle in degrees by which the triangle path and the point dots are rotated about the radar
	 * centre.
	 */
	private float YaxisRotation;
	/**
	 * Surface size, recorded in surfaceCreated. The landscape layouts use it to anchor the radar
	 * to the right or bottom edge.
	 */
	private int myWindowHeight;
	private int myWindowWidth;
	private Handler orientationChangesHandler;
	/**
	 * Index into RadarPoiList of the point to highlight. It gets the selected colour only while
	 * isInView is true.
	 */
	private int poiNumInView = 0;
	private boolean isInView = false;
	private SensorDataManager sensorManager;
	private float mHorizontalAccelerometer;
	/**
	 * Starts as portrait. oriantationMode defaults to 0, which is also portrait, so no message is
	 * sent until the detected orientation first differs.
	 */
	private int newOriantation = ORIENTATION_PORTRAIT;
	private SurfaceHolder holder;
	private SurfaceDrawerThread drawerThread;
	private int oriantationMode;
	private POIManager poiManager;
	private int popupOrientationMode = POPUP_ORIENTATION_ALL;
	/**
	 * Phone filtering state. filter_counter counts frames in the current window.
	 * orientation_land_filter_counter holds the net count of strong tilts: +1 for readings above
	 * 7, −1 for readings below −7.
	 */
	private int filter_counter = 0;
	private int orientation_land_filter_counter = 0;
	private boolean isTablet;
	/**
	 * Number of frames a phone collects before it decides an orientation.
	 */
	private static final int FILTRATION_TRESHOLD = 7;

	/**
	 * getMeasuredWidth returns 0 before the view is measured, so myWindowWidth only gets a real
	 * value in surfaceCreated. The translucent format lets transparent pixels show what lies
	 * beneath, and the media-overlay Z order places this surface above another SurfaceView in the
	 * window. The thread built here is not started; surfaceCreated replaces it.
	 */
	public RadarRenderer(Context context, SensorDataManager sensorManager,
			POIManager poiManager, Handler orientaionChangeHandler,
			int orientationMode, boolean isTablet) {
		super(context);
		mContext = context;

		this.radarRadius = (int) dpiToPixels(DEFOULT_RADAR_RADIUS);
		this.radarPoiSize = dpiToPixels(DEFOULT_POI_SIZE);
		this.myWindowWidth = this.getMeasuredWidth();
		this.sensorManager = sensorManager;
		this.poiManager = poiManager;
		this.isTablet = isTablet;
		this.popupOrientationMode = orientationMode;
		this.orientationChangesHandler = orientaionChangeHandler;

		initRadarVars((int) dpiToPixels(DEFOULT_RADAR_RADIUS));

		this.holder = this.getHolder();
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		this.setZOrderMediaOverlay(true);
		drawerThread = new SurfaceDrawerThread(getHolder(), this);
	}

	/**
	 * Draws one frame. The radar and the triangle are always drawn; if the point list is empty,
	 * the method returns before drawing any dots.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// The flag is cleared after copying, so later frames reuse RadarPoiList until POIManager
		// marks new data.
		if (poiManager.isRadarUpdated()) {
			RadarPoiList.clear();
			RadarPoiList.addAll(poiManager.getRadarPoisToDraw());
			poiManager.setRadarUpdated(false);
		}
		// CLEAR mode wipes the previous frame to full transparency. Drawing TRANSPARENT in the
		// default mode would leave the old pixels in place.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		poiNumInView = poiManager.getPoiNumInView();
		isInView = poiManager.isPoiInView();

		// Detect the orientation of the device
		if (popupOrientationMode == POPUP_ORIENTATION_ALL) {
			// Only in ALL mode is the orientation taken from the accelerometer reading on axis 0.
			mHorizontalAccelerometer = this.sensorManager
					.getAccelerometerValueAroundChoosenAxis(0);
			DebugLogger.dLog("HORIZONTAL SENSOR : " + mHorizontalAccelerometer);
			// Tablets switch at once. Readings within ±2.1 mean portrait, above 4.6 mean landscape
			// left, and below −4.6 mean landscape right. A reading such as 3.0 falls between the
			// bands and keeps the previous orientation.
			if (isTablet) {
				if (mHorizontalAccelerometer < 2.1
						&& mHorizontalAccelerometer > -2.1)
					newOriantation = ORIENTATION_PORTRAIT;
				else if (mHorizontalAccelerometer > 4.6)
					newOriantation = ORIENTATION_LANDSCAPE_LEFT;
				else if (mHorizontalAccelerometer < -4.6)
					newOriantation = ORIENTATION_LANDSCAPE_RIGHT;
			} else {
				// for other smartphones devices..
				filter_counter++;
				// Readings within ±2.1, and moderate ones up to ±7, change nothing. They still
				// count as frames in the window.
				if (mHorizontalAccelerometer < 2.1
						&& mHorizontalAccelerometer > -2.1) {
				} else {
					if (mHorizontalAccelerometer > 7.0) {
						orientation_land_filter_counter++;
					} else if (mHorizontalAccelerometer < -7.0) {
						orientation_land_filter_counter--;
					}
				}
				// Every 7th frame decides, then both counters reset. Example: 4 readings above 7
				// and 1 below −7 give a net of 3, so the result is landscape left. Equal numbers
				// of each cancel to 0, which gives portrait.
				if (filter_counter == FILTRATION_TRESHOLD) {
					if (orientation_land_filter_counter == 0) {
						newOriantation = ORIENTATION_PORTRAIT;
					} else if (orientation_land_filter_counter > 0) {
						newOriantation = ORIENTATION_LANDSCAPE_LEFT;
					} else if (orientation_land_filter_counter < 0) {
						newOriantation = ORIENTATION_LANDSCAPE_RIGHT;
					}
					filter_counter = 0;
					orientation_land_filter_counter = 0;
				}
			}
			// A message is sent only on a change, carrying the new layout code in arg1.
			if (newOriantation != oriantationMode) {
				oriantationMode = newOriantation;
				Message msg = new Message();
				msg.arg1 = oriantationMode;
				orientationChangesHandler.sendMessage(msg);
			}
		} else if (popupOrientationMode == POPUP_ORIENTATION_PORTRAIT) {
			// Fixed modes set the layout directly and never post a message.
			oriantationMode = ORIENTATION_PORTRAIT;
		} else if (popupOrientationMode == POPUP_ORIENTATION_LANDSCAPE_LEFT) {
			oriantationMode = ORIENTATION_LANDSCAPE_LEFT;

		} else if (popupOrientationMode == POPUP_ORIENTATION_LANDSCAPE_RIGHT) {
			oriantationMode = ORIENTATION_LANDSCAPE_RIGHT;
		}
		// In portrait the rotation is 360 minus the Y-axis heading, plus 5. Example: a heading of
		// 90 gives 275, so paths are rotated by −275°, which is the same as +85°.
		if (oriantationMode == ORIENTATION_PORTRAIT) {
			// Radar portrait mode
			YaxisRotation = 360 - (float) this.sensorManager
					.getOriantationAroundYAxis() + 5;

			// The background disc is drawn first so the rings and dot land on top. The shared
			// radarPaint is fully reset before each shape because the previous shape changed it.
			radarPaint.setStyle(Paint.Style.FILL);
			radarPaint.setColor(radarBGcolor);
			radarPaint.setAlpha(radarBGalpha);
			canvas.drawCircle(this.radarCenter + radarXOffset, this.radarCenter
					+ radarYOffset, this.radarRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.radarCenter + radarXOffset, this.radarCenter
					+ radarYOffset, this.BiggRingRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.radarCenter + radarXOffset, this.radarCenter
					+ radarYOffset, this.smallRingRadius, radarPaint);

			// Centre dot, 3 px in radius, drawn in the line colour.
			radarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.radarCenter + radarXOffset, this.radarCenter
					+ radarYOffset, 3f, radarPaint);

			// Draw 'N' char to compass
			path = new Path();
			// The triangle's base lies 15 px below the top of the radar box and its apex sits at
			// the top edge, in the 15 px margin above the disc. Rotating it about the centre moves
			// it around the rim.
			path.moveTo(this.radarCenter + radarXOffset - 10, radarYOffset + 15);
			path.lineTo(this.radarCenter + radarXOffset + 10, radarYOffset + 15);
			path.lineTo(this.radarCenter + radarXOffset, radarYOffset + 0);

			rotate = new Matrix();
			rotate.preRotate(-this.YaxisRotation, this.radarCenter
					+ radarXOffset, this.radarCenter + radarYOffset);
			path.transform(rotate);
			trianglePaint.setColor(triangleColor);
			trianglePaint.setAlpha(140);
			trianglePaint.setStyle(Paint.Style.FILL);

			this.NcharPaint.setColor(Color.WHITE);
			this.NcharPaint.setStyle(Paint.Style.FILL);
			this.NcharPaint.setFakeBoldText(true);
			canvas.drawPath(path, trianglePaint);
			// The "N" follows the path from its start, the base segment, shifted 6 px along it.
			canvas.drawTextOnPath("N", path, 6, 0, NcharPaint);

			// draw all POI's icons in radar format
			poiPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiPaint.setColor(radarPoiColor);

			poiColoredPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiColoredPaint.setColor(this.radarPoiSelectedColor);
			// The canvas is rotated once so every dot shares the heading rotation. Dots sit at
			// centre + X and centre − Y, because screen y grows downward.
			if (!RadarPoiList.isEmpty()) {
				// custom rotation
				canvas.rotate(-this.YaxisRotation, this.radarCenter
						+ radarXOffset, this.radarCenter + radarYOffset);
				int listLength = RadarPoiList.size();
				for (int poi = 0; poi < listLength; poi++) {
					// Only the entry at poiNumInView can get the selected colour, and only while
					// isInView is true. Every other dot uses poiPaint.
					if (this.poiNumInView == poi) {
						if (isInView) {
							canvas.drawCircle(this.radarCenter + radarXOffset
									+ RadarPoiList.get(poi).X_value,
									(this.radarCenter + radarYOffset)
											- RadarPoiList.get(poi).Y_value,
									this.radarPoiSize, poiColoredPaint);

						} else
							canvas.drawCircle(this.radarCenter + radarXOffset
									+ RadarPoiList.get(poi).X_value,
									(this.radarCenter + radarYOffset)
											- RadarPoiList.get(poi).Y_value,
									this.radarPoiSize, poiPaint);
					} else {
						canvas.drawCircle(this.radarCenter + radarXOffset
								+ RadarPoiList.get(poi).X_value,
								(this.radarCenter + radarYOffset)
										- RadarPoiList.get(poi).Y_value,
								this.radarPoiSize, poiPaint);
					}

				}
				canvas.save();
				canvas.restore();

			} else
				return;
		} else if (oriantationMode == ORIENTATION_LANDSCAPE_LEFT) {
			// Device Tilted to left
			if (!isTablet)
				YaxisRotation = (float) this.sensorManager
						.getOrientationAroundChoosenAxis(0) + 5;
			else
				YaxisRotation = (float) this.sensorManager
						.getOrientationAroundChoosenAxis(0) + 5;

			// Landscape left uses the axis-0 orientation plus 5, on tablets and phones alike. The
			// radar is mirrored to the right edge at x = width − radarCenter − xOffset. Example:
			// width 800 and radarCenter 115 put the centre at x 685, so a positive xOffset moves
			// it further left.
			radarPaint.setStyle(Paint.Style.FILL);
			radarPaint.setColor(radarBGcolor);
			radarPaint.setAlpha(radarBGalpha);
			canvas.drawCircle(this.myWindowWidth - this.radarCenter
					- radarXOffset, this.radarCenter + radarYOffset,
					this.radarRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.myWindowWidth - this.radarCenter
					- radarXOffset, this.radarCenter + radarYOffset,
					this.BiggRingRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.myWindowWidth - this.radarCenter
					- radarXOffset, this.radarCenter + radarYOffset,
					this.smallRingRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.myWindowWidth - this.radarCenter
					- radarXOffset, this.radarCenter + radarYOffset, 3f,
					radarPaint);

			// Draw 'N' char to compass
			path = new Path();
			// Same triangle as in portrait, but built around the mirrored centre x.
			path.moveTo(this.myWindowWidth - this.radarCenter - 10
					- radarXOffset, radarYOffset + 15);
			path.lineTo(this.myWindowWidth - this.radarCenter + 10
					- radarXOffset, radarYOffset + 15);
			path.lineTo(this.myWindowWidth - this.radarCenter - radarXOffset,
					radarYOffset + 0);

			rotate = new Matrix();
			rotate.preRotate(-this.YaxisRotation, this.myWindowWidth
					- this.radarCenter - radarXOffset, this.radarCenter
					+ radarYOffset);
			path.transform(rotate);
			trianglePaint.setColor(triangleColor);
			trianglePaint.setAlpha(140);
			trianglePaint.setStyle(Paint.Style.FILL);

			this.NcharPaint.setColor(Color.WHITE);
			this.NcharPaint.setStyle(Paint.Style.FILL);
			this.NcharPaint.setFakeBoldText(true);
			canvas.drawPath(path, trianglePaint);
			canvas.drawTextOnPath("N", path, 6, 0, NcharPaint);

			// draw all POI's icons in radar format
			poiPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiPaint.setColor(radarPoiColor);

			poiColoredPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiColoredPaint.setColor(this.radarPoiSelectedColor);
			// The dots are rotated about the mirrored centre, and each is placed at mirrored x + X
			// and centre − Y.
			if (!RadarPoiList.isEmpty()) {

				// custom rotation
				canvas.rotate(-this.YaxisRotation, this.myWindowWidth
						- this.radarCenter - radarXOffset, this.radarCenter
						+ radarYOffset);

				int listLength = RadarPoiList.size();
				for (int poi = 0; poi < listLength; poi++) {
					if (poiNumInView == poi) {
						if (this.isInView) {
							canvas.drawCircle(this.myWindowWidth
									- this.radarCenter
									+ RadarPoiList.get(poi).X_value
									- radarXOffset, this.radarCenter
									- RadarPoiList.get(poi).Y_value
									+ radarYOffset, this.radarPoiSize,
									poiColoredPaint);
						} else
							canvas.drawCircle(this.myWindowWidth
									- this.radarCenter
									+ RadarPoiList.get(poi).X_value
									- radarXOffset, this.radarCenter
									- RadarPoiList.get(poi).Y_value
									+ radarYOffset, this.radarPoiSize, poiPaint);
					} else
						canvas.drawCircle(this.myWindowWidth
								- this.radarCenter
								+ RadarPoiList.get(poi).X_value - radarXOffset,
								this.radarCenter
										- RadarPoiList.get(poi).Y_value
										+ radarYOffset, this.radarPoiSize,
								poiPaint);

				}
				canvas.save();
				canvas.restore();

			} else
				return;
		} else if (oriantationMode == ORIENTATION_LANDSCAPE_RIGHT) {
			// Landscape right computes the rotation the same way as landscape left.
			if (!isTablet)
				YaxisRotation = (float) this.sensorManager
						.getOrientationAroundChoosenAxis(0) + 5;
			else
				YaxisRotation = (float) this.sensorManager
						.getOrientationAroundChoosenAxis(0) + 5;

			// The radar is anchored to the bottom-left. Its centre y is height − radarCenter −
			// yOffset, so a positive yOffset moves it up.
			radarPaint.setStyle(Paint.Style.FILL);
			radarPaint.setColor(radarBGcolor);
			radarPaint.setAlpha(radarBGalpha);
			canvas.drawCircle(this.radarCenter + radarXOffset,
					(this.myWindowHeight - this.radarCenter) - radarYOffset,
					this.radarRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.radarCenter + radarXOffset,
					(this.myWindowHeight - this.radarCenter) - radarYOffset,
					this.BiggRingRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.radarCenter + radarXOffset,
					(this.myWindowHeight - this.radarCenter) - radarYOffset,
					this.smallRingRadius, radarPaint);

			radarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2f);
			canvas.drawCircle(this.radarCenter + radarXOffset,
					(this.myWindowHeight - this.radarCenter) - radarYOffset,
					3f, radarPaint);

			// Draw 'N' char to compass
			path = new Path();
			// The triangle is built at the bottom edge with its apex pointing down. It is rotated
			// by an extra 180° so it ends up aligned with the heading, as in the other layouts.
			path.moveTo(this.radarCenter - 10 + radarXOffset,
					(this.myWindowHeight - 15) - radarYOffset);
			path.lineTo(this.radarCenter + 10 + radarXOffset,
					(this.myWindowHeight - 15) - radarYOffset);
			path.lineTo(this.radarCenter + radarXOffset, (this.myWindowHeight)
					- radarYOffset);

			rotate = new Matrix();
			rotate.preRotate(-this.YaxisRotation + 180, this.radarCenter
					+ radarXOffset, (this.myWindowHeight - this.radarCenter)
					- radarYOffset);
			path.transform(rotate);
			trianglePaint.setColor(triangleColor);
			trianglePaint.setAlpha(140);
			trianglePaint.setStyle(Paint.Style.FILL);

			this.NcharPaint.setColor(Color.WHITE);
			this.NcharPaint.setStyle(Paint.Style.FILL);
			this.NcharPaint.setFakeBoldText(true);
			canvas.drawPath(path, trianglePaint);
			// A vertical offset of 8 places the "N" on the other side of the base line than in the
			// other layouts, where the offset is 0.
			canvas.drawTextOnPath("N", path, 6, 8, NcharPaint);

			// draw all POI's icons in radar format
			poiPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiPaint.setColor(radarPoiColor);

			poiColoredPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiColoredPaint.setColor(this.radarPoiSelectedColor);
			// Unlike the triangle, the dots are rotated by −YaxisRotation only, without the extra
			// 180°.
			if (!RadarPoiList.isEmpty()) {
				// custom rotation
				canvas.rotate(-this.YaxisRotation, this.radarCenter
						+ radarXOffset, (this.myWindowHeight - this.radarCenter)
						- radarYOffset);

				int listLength = RadarPoiList.size();
				for (int poi = 0; poi < listLength; poi++) {
					if (poiNumInView == poi) {
						if (isInView) {
							canvas.drawCircle(this.radarCenter
									+ RadarPoiList.get(poi).X_value
									+ radarXOffset, this.myWindowHeight
									- this.radarCenter
									- RadarPoiList.get(poi).Y_value
									- radarYOffset, this.radarPoiSize,
									poiColoredPaint);
						} else
							canvas.drawCircle(this.radarCenter
									+ RadarPoiList.get(poi).X_value
									+ radarXOffset, this.myWindowHeight
									- this.radarCenter
									- RadarPoiList.get(poi).Y_value
									- radarYOffset, this.radarPoiSize, poiPaint);
					} else
						canvas.drawCircle(this.radarCenter
								+ RadarPoiList.get(poi).X_value + radarXOffset,
								this.myWindowHeight - this.radarCenter
										- RadarPoiList.get(poi).Y_value
										- radarYOffset, this.radarPoiSize,
								poiPaint);

				}
				canvas.save();
				canvas.restore();

			} else
				return;
		}
	}

	/**
	 * calculate radar vars
	 * 
	 * @param radius
	 *            - radar radius in pixels
	 */
	private void initRadarVars(int radius) {
		// The 15 px added to the radius leaves the band the triangle uses above the disc. Ring
		// radii are fractions of radarCenter, not of the radius. Example: radius 100 gives a
		// centre of 115, a small ring of 43.7 and a big ring of 74.75.
		this.radarCenter = radius + 15;
		this.smallRingRadius = this.radarCenter * 38 / 100;
		this.BiggRingRadius = this.radarCenter * 65 / 100;

	}

	/**
	 * Size changes after creation are not recorded. Only surfaceCreated reads the surface frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Records the surface size used by the landscape layouts. A new thread is built each time
		// because a Thread object cannot be started twice. Any exception thrown on start is
		// swallowed.
		this.myWindowHeight = holder.getSurfaceFrame().height();
		this.myWindowWidth = holder.getSurfaceFrame().width();
		drawerThread = new SurfaceDrawerThread(getHolder(), RadarRenderer.this);
		try {
			drawerThread.setRunning(true);
			drawerThread.start();
		} catch (Exception e) {
		}

	}

	/**
	 * Stops the thread's run flag, then keeps retrying join until it returns without interruption.
	 * This way the method does not return while the drawer thread is still alive.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		drawerThread.setRunning(false);
		while (retry) {
			try {
				drawerThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it cannot parse. The colour
	 * setters pass that exception on to the caller.
	 */
	protected synchronized void setRadarBGcolor(String radarBGcolor) {
		this.radarBGcolor = Color.parseColor(radarBGcolor);
	}

	protected synchronized void setRadarLinescolor(String radarLinescolor) {
		this.radarLinescolor = Color.parseColor(radarLinescolor);
	}

	/**
	 * Expects 0–255, as passed to Paint.setAlpha.
	 */
	protected synchronized void setRadarBGalpha(int radarBGalpha) {
		this.radarBGalpha = radarBGalpha;
	}

	protected synchronized void setRadarLinesAlpha(int radarLinesAlpha) {
		this.radarLinesAlpha = radarLinesAlpha;
	}

	/**
	 * The radius is given in dp. The centre and ring radii are recomputed from the same pixel
	 * value as radarRadius, so all of them stay consistent.
	 */
	protected synchronized void setRadarRadius(int radarRadius) {
		initRadarVars((int) dpiToPixels(radarRadius));
		this.radarRadius = (int) dpiToPixels(radarRadius);
	}

	protected synchronized void setPoiColor(String radarPoiColor) {
		this.radarPoiColor = Color.parseColor(radarPoiColor);
	}

	protected synchronized void setPoiSelectedColor(String radarPoiSelectedColor) {
		this.radarPoiSelectedColor = Color.parseColor(radarPoiSelectedColor);
	}

	/**
	 * The size is in dp and is rounded to whole pixels. Example: 3 dp at a density of 2.0 gives a
	 * dot radius of 6 px.
	 */
	protected synchronized void setPoiSize(int POISize) {
		this.radarPoiSize = dpiToPixels(POISize);
	}

	/**
	 * Offsets are raw pixels with no dp conversion. Their direction depends on the layout: x moves
	 * the radar left from the right edge in landscape left, and y moves it up from the bottom in
	 * landscape right.
	 */
	protected synchronized void setRadarOffset(int radarXOffset,
			int radarYOffset) {
		this.radarXOffset = radarXOffset;
		this.radarYOffset = radarYOffset;
	}

	/**
	 * Blocks the calling thread on the holder's monitor until resumeRadarRenderer notifies it. An
	 * interrupt also ends the wait, and it is swallowed.
	 */
	protected void pauseRadarRenderer() {
		try {
			synchronized (holder) {
				holder.wait();
			}
		} catch (InterruptedException e) {

		}

	}

	/**
	 * notify wakes a single thread waiting on the holder, if there is one.
	 */
	protected void resumeRadarRenderer() {
		synchronized (holder) {
			holder.notify();
		}

	}

	/**
	 * Converts dp to pixels with the display density and rounds to a whole number. Example: 50 dp
	 * at a density of 2.0 gives 100.0.
	 */
	private synchronized float dpiToPixels(final float dpi) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpi, mContext.getResources()
						.getDisplayMetrics()));
	}
}
