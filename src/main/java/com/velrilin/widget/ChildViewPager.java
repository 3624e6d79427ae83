/*
 * A ViewPager that takes every touch away from its pages and handles it itself. It keeps its
 * parent from intercepting unless the finger moves down more than 20 px, so a vertical parent can
 * still take over. A release within 5 px of the down point goes to OnTapListener instead of to the
 * pager.
 */
package com.velrilin.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {

    /**
     * Down position of the current gesture; the move and up checks compare against it.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();
    
    OnTapListener tapListener;

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }
    
    public void performTap(){
    	if(tapListener!=null)
    		tapListener.onTap();
    }

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
       // Always intercepting means the pages never receive touches; taps reach the app only
       // through OnTapListener.
       return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	currentPoint.x = event.getX();
		currentPoint.y = event.getY(); 
		
    	if(event.getAction()==MotionEvent.ACTION_DOWN){
    		downPoint.x = event.getX();
            downPoint.y = event.getY();
    		// Claims the gesture at its start so that the parent does not steal horizontal swipes.
    		getParent().requestDisallowInterceptTouchEvent(true);
    	}
    	if(event.getAction()==MotionEvent.ACTION_MOVE){
    		// Only a downward move of more than 20 px hands the gesture back to the parent; an
    		// upward move keeps it.
    		if (currentPoint.y - downPoint.y > 20) {  
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
    	}
    	
    	// a short tap without movement is reported to the listener instead of paging
    	if(event.getAction()==MotionEvent.ACTION_UP
    			&& Math.abs(downPoint.x - currentPoint.x)<5 && Math.abs(downPoint.y - currentPoint.y)<5){
    		performTap();
    	}else{
    		return super.onTouchEvent(event);
    	}
    	      
    	return true;
    }
}
