/*
 * Application subclass that, on creation, builds the location client from itself and passes it the
 * listener. It also lets a status TextView be attached to show location text.
 */
package com.velrilin.lbs;

import android.app.Application;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.e;

public class Location extends Application{
	public e locationClient = null;
	
	public LocationListener locationListener = new LocationListener(this);
	
	public LocationCallback locationCallback = null;
	
	public Vibrator vibrator = null;
	
	public TextView statusView = null;
	
	private String locationText = null;
	
	public static String TAG = "LocTestDemo";

	/**
	 * Stores the text even when no view is attached; any exception while setting it is printed and
	 * swallowed.
	 */
	public void setStatusText(String text){
		try{
			locationText = text;
			if(statusView != null){
				statusView.setText(locationText);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(){	
		locationClient = new e( this);
		locationClient.b(locationListener);
		super.onCreate();
		Log.d(TAG, "... Application onCreate... pid=" + android.os.Process.myPid());
	}
	
}
