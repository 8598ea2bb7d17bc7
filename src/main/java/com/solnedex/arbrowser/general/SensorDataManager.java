package com.solnedex.arbrowser.general;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Supplies orientation data. Phones take the matrix from the rotation-vector sensor; tablets build
 * it from low-pass then Kalman filtered accelerometer and magnetic readings.
 */
class SensorDataManager implements SensorEventListener {  
  private Context mContext;
  /** Sensor manager using to collect data from sensors.*/
  private final SensorManager mSensorManager;
  
  /** The sensor is a composite sensor derived from the accelerometer and geomagnetic field sensors. 
   * The accelerometer and magnetometer data are fused to get 'Gravity' and 'Magnetic' vectors
   *  and correct for free acceleration. 
   *  */
  private final Sensor RotationVectorSensor;
  
  /** Sensor collecting data from accelerometer.*/
  private final Sensor AccelerometerSensor;
  
  /** Sensor collecting data from Magnitude sensor.*/
  private final Sensor MagnitudeSensor;
  
  /** Flag indicating whether device is tablet or phone,
   * according to that we decide what algorithm of sensor fusion
   *  we need.
   *  */
  private boolean isTablet=false;
  
  /** Rotation matrix used to store orientation data collected 
   * from sensors or calculated based from other sensors.
   *  */
  private float [] mRotationMatrix=new float[16];
  
  /** Array used to store azimuth, pitch and roll.*/
  private float [] mOriantationValues=new float[3];
  
  /** Array containing data from accelerometer.*/
  private float [] AccelerometerValues=new float[3];
  
  /** Array containing accelerometer data after using low pass filter on it. */
  private float [] filteredAccelerometerValues=new float[3];
  
   /** Array containing accelerometer data after using Kalman filter on it. */
  private float [] estimationAccelerometerValues=new float[3];
  
    /** Array containing data from Magnitude sensor.*/
  private float [] MagnitudeValues=new float[3];
  
   /** Array containing Magnitude sensor data after using low pass filter on it. */
  private float [] filteredMagnitudeValues=new float[3];
  
   /** Array containing Magnitude sensor data after using Kalman filter on it. */
  private float [] estimationMagnitudeValues=new float[3];  
  
  /** Constant value used in low pass filter.*/
  final static float ALPHA = 0.925f; // constant for your filter
  
  /** 
   * The following variables are used in calculation for Kalman filter:
   * q1,q2 process noise covariance (assumed to be constant).
   * r1,r2 measurement noise covariance (assumed to be constant).
   * p1,p2 estimation error covariance (assumed to be variable).
   * k1,k2 the Kalman gain.
   **/
  double  q1=0.92 ,r1=90 ,p1,k1;
  /**
   * p1 and p2 start at 0, so the first gain is q/(q+r). Accelerometer example: p=0.92,
   * k=0.92/90.92≈0.0101, then p≈0.911; next p≈1.831, k≈0.0199. The gain grows from there.
   */
  double  q2=0.91 ,r2=80 ,p2,k2;
  
   /** Array used to store initial phone position.*/
  final float[] relativeZmatrix={0,0,0,0,
		  						 0,0,-1,0,
		  						 0,0,0,0,
		  						 0,0,0,1};
  
  /** Array used to store the difference in angle from initial phone position.*/
  float[] changeAngle=new float[3];
  
  /** Constructor, gets the sensors needed for phone or tablet.*/
  public SensorDataManager(Context con,boolean flag)
  {
	  this.isTablet=flag;
	  this.mContext=con;	  
	 
	  // getDefaultSensor returns null when the device has no sensor of that type.
	  mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);  
	  AccelerometerSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	  MagnitudeSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	  RotationVectorSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);  
	  
	  //initialising the mRotationMatrix
	  mRotationMatrix[0]=1f;
	  mRotationMatrix[5]=1f;
	  mRotationMatrix[10]=1f;
	  mRotationMatrix[15]=1f;	  
  }
  
  /** Starts to collects data from the sensors, according to the device type (tablet or phone), because we use different algorithm for filtering the sensor data for each device. */
  public void startSensorReading()
  {
	 // The registered pair depends only on isTablet, which is fixed in the constructor. Tablets
	 // use the magnetic sensor, phones the rotation vector, and both use the accelerometer.
	 if(isTablet)
		{
		  mSensorManager.registerListener(this, MagnitudeSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		else
		{
			 mSensorManager.registerListener(this, RotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST); 
		}
	 
	  mSensorManager.registerListener(this, AccelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
  }
  
  /** Stops the sensors from collecting data.*/
  public void stopSensorReading()
  {
	  // Mirrors startSensorReading, so the same pair is unregistered.
	  if(isTablet)
		{
		  mSensorManager.unregisterListener(this, MagnitudeSensor);
		}
		else
		{
			mSensorManager.unregisterListener(this, RotationVectorSensor); 
		}
	 
	  mSensorManager.unregisterListener(this, AccelerometerSensor);
  }
  
  @Override
  public void onAccuracyChanged(Sensor arg0, int arg1) {
  
  }

  @Override
  public void onSensorChanged(SensorEvent event) { 
       
	  // On phones only rotation-vector and accelerometer events arrive, so the matrix comes from
	  // the rotation vector alone.
	  if(event.sensor.getType()==Sensor.TYPE_ROTATION_VECTOR)
		{
			saveCurrentRotationMatrix(event);
		}
		else if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
		{
			// Tablets recompute the matrix after each accelerometer and each magnetic update, each
			// time from the latest estimates of both.
			saveAccelerometerValues(event);
			//calculating Rotation matrix from the collected accelerometer data in case it is tablet . 
			if(isTablet)
				calculateRotatiomMatrix();
		}
		else if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD)
		{
			saveMagnitudeValues(event);
			//calculating Rotation matrix from the all collected sensors data. 
			calculateRotatiomMatrix();
		}
  }
  
  //Saving the current current rotation matrix from the sensor reading
  private synchronized void saveCurrentRotationMatrix(SensorEvent event)
	  {		  
		  // Given a 16-element array, this fills a 4x4 matrix.
		  SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values); 
	  }
  
  private synchronized void saveAccelerometerValues(SensorEvent event)
  {
	  // Phones keep the raw reading. Tablets run the low-pass stage and then the Kalman stage, in
	  // that order.
	  AccelerometerValues=event.values;
	  
	  //in case of Tablets we filter the collecting data 
	  if(isTablet)
	  {	  
		   //filter the data using low pass filter for reducing the noise
		   lowPass( AccelerometerValues, filteredAccelerometerValues );
		 
		   //filter the data using Kalman filter
		   kalman_calculation_Acceleration(estimationAccelerometerValues, filteredAccelerometerValues);
	  }
  }
  
  private synchronized void saveMagnitudeValues(SensorEvent event)
  {
	  
	  MagnitudeValues=event.values; 
	  //filter the data using low pass filter for reducing the noise
	  lowPass(MagnitudeValues,filteredMagnitudeValues);	  
	  
	  //filter the data using Kalman filter
	  kalman_calculation_Magnitude(estimationMagnitudeValues, filteredMagnitudeValues);
  }
  
  private synchronized void calculateRotatiomMatrix()
  {
	  // Reads the Kalman estimates, not the raw or low-passed data. No inclination matrix is
	  // needed, hence null.
	  SensorManager.getRotationMatrix(mRotationMatrix, null, 
			  estimationAccelerometerValues,
			  estimationMagnitudeValues);
  }
  
  //this method returns the filtered values of accelerometer.
  public synchronized float  getAccelerometerValueAroundChoosenAxis(int axis)
  {
	  // axis is 0..2. Tablets get the Kalman estimate, phones the last raw reading.
	  if(isTablet)
	  return estimationAccelerometerValues[axis];
	  else
	  return AccelerometerValues[axis];
  }
  
  //this method returns the derived rotation matrix.
  public synchronized float[] getCurrentRotationMatrix()
  {
	  // Returns the live array, not a copy, so later sensor events overwrite what the caller
	  // holds.
	  return mRotationMatrix;
  }
  
  //this method returns the azimuth, pitch or roll .
  public synchronized double getOrientationAroundChoosenAxis(int axis)
  {
	  //getting the azimuth, pitch and roll from the rotation matrix
	  SensorManager.getOrientation(mRotationMatrix, mOriantationValues);
  
			 // From getOrientation, index 0 is azimuth, 1 pitch and 2 roll, all in radians before
			 // conversion.
			 return GeoUtils.radToDegrees(mOriantationValues[axis]);   
  }
  
  //return the difference in angle on Y axis from phone inital position.
  public synchronized double getOriantationAroundYAxis()
		  {
			  // get change between natural posture and current rotation matrix
				SensorManager.getAngleChange(changeAngle, mRotationMatrix, relativeZmatrix);
				// Index 2 of getAngleChange is the roll change of the current matrix against
				// relativeZmatrix.
				return GeoUtils.radToDegrees(changeAngle[2]);	
		  }
	  
  
  /**
	 * Filter data using low pass filter 
	 */
	protected float[] lowPass( float[] input, float[] output ) {
	    // With no output buffer the input is returned unchanged.
	    if ( output == null ) return input;

	    for ( int i=0; i<input.length; i++ ) 
	    {
	        // With ALPHA 0.925 this is 0.925*out + 0.075*in, so a steady input is reached. Example:
	        // out 0, in 10 gives 0.75, and the next step gives 1.44375.
	        output[i] = output[i] * ALPHA + input[i] * (1 - ALPHA);
	    }
	    
	    return output;
	}
	/**
	 * Filter data using Kalman filter 
	 * this part is valid for Acceleration sensor only
	 *  */ 
  private void kalman_calculation_Acceleration(float[] z_measured,float[] x1 ) { 
	  
	         

	      p1 = p1 + q1;

	      k1 = p1/ (p1 + r1);
	      for (int i = 0; i < 3; i++) { 
	    	  // Each estimate moves toward the filtered value by the fraction k1.
	    	  z_measured[i]=(float)(z_measured[i]+k1*(x1[i] - z_measured[i]));
	      }

	      
	      p1 = (1 - k1) * p1;

	}

  /**
	 * Filter data using Kalman filter 
	 * this part is valid for Magnitude sensor only.
	 */ 
  private void kalman_calculation_Magnitude(float[] z_measured,float x2[] ) { 
	  
	         

      // Same step as the accelerometer version, with the magnetic noise constants q2 and r2.
      p2 = p2 + q2;

      k2 = p2/ (p2 + r2);
      for (int i = 0; i < 3; i++) { 
	z_measured[i]=(float)(z_measured[i]+k2*(x2[i] - z_measured[i]));
}


      p2 = (1 - k2) * p2;

}
}
