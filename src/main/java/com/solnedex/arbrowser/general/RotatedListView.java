package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView drawn rotated about its centre by a fixed angle, with touch points mapped back so a tap
 * hits the item drawn under the finger.
 */
class RotatedListView extends ListView
{
	int RotationDergees;
	    
	    public RotatedListView(Context c, int angle)
	    {
	            super(c);
	            RotationDergees = angle;
	    }
	    
	    @Override
	    public void dispatchDraw(Canvas canvas)
	    {
	    	// Very important thing is that it only rotates Canvas , the items inside a list view stays the same place.
	    	canvas.rotate(RotationDergees, getWidth()/2 , getHeight()/2);     
	            super.dispatchDraw(canvas);
	    }
	    
	    @Override
	    public boolean dispatchTouchEvent(MotionEvent event)
	    {
	            //Rotate the touch coordinates in the opposite direction so the whole touch-input-system is "turned around"
	            // The drawing turns the canvas by +angle about the centre, so every finger of the
	            // touch is turned by -angle to get back into the unrotated layout the list hit-tests
	            // against.
	            Matrix turn = new Matrix();
	            turn.setRotate(-RotationDergees, getWidth()/2, getHeight()/2);
	            
	            // create a new touch event, a copy with all its fingers at the new coords
	            MotionEvent rotated = MotionEvent.obtain(event);
	            rotated.transform(turn);
	            //call the super.dispatchTouchEvent function to capture the touch event as usual, so this function is also touch event capturer
	            boolean handled = super.dispatchTouchEvent(rotated);
	            rotated.recycle();
	            return handled;
	    }
	    
	    
	    /** Rotate coords around the view center by the given degrees.*/
	    protected void adjustCoords(float[] coords, float degrees) {
	        float x = coords[0];
	        float y = coords[1];
	        // Integer halves, as in dispatchDraw, so both use the same centre (a 201 px width
	        // gives 100).
	        int w = getWidth() / 2;
	        int h = getHeight() / 2;
	        degrees = (float)(degrees * Math.PI / 180.0f);
	        float s = (float)Math.sin(degrees);
	        float c = (float)Math.cos(degrees);
	        // Rotation about (w,h). Example: 200x200 view at 90 degrees, centre (100,100): the
	        // point (200,100) maps to (100,200).
	        coords[0] =  (x - w) * c - (y - h) * s + w;
	        coords[1] =  (x - w) * s + (y - h) * c + h;
	    }
}
