package com.pelmerio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import es.fenrerix.app.TabActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	
	/**
	 * Copies in 1024-byte chunks until end of stream. Any exception ends the copy silently, and
	 * neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
	
	 /**
	  * Reads the whole asset through CopyStream and returns it as text, trimmed. A read error ends
	  * the copy with what was read so far; a missing asset gives "".
	  */
	 public static String ReadFile(String href) {
	    
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        
	        try {
	        	AssetManager am = TabActivity.getAppContext().getAssets();

	        	InputStream is = am.open(href);
	        	
	            CopyStream(is, baos);
	            
	            baos.close();
	            is.close();

	        } catch (IOException e) {
	        	ZLog.e("ZADIA-FENRERIX", e.getMessage());
	        }

	        return baos.toString().trim();

	    }
	 
	
	
	/**
	 * Returns null when the data cannot be decoded. An exception from opening the asset
	 * propagates.
	 */
	public static Bitmap getBitmapFromAsset(Context mContext, String strName)
			throws Exception {
		AssetManager assetManager = mContext.getAssets();
		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();
		return bitmap;
	}
	
	/**
	 * Converts degrees to microdegrees, truncated toward zero: 1.5 gives 1500000.
	 */
	public static int toMDegrees(double degrees) {
        return (int) (degrees * 1E6);
   }

	
}
