/*
 * Base adapter that gives subclasses a Context and a LayoutInflater. With a null context the
 * inflater comes from the application's context, while the context field stays null.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.gallelio.slidingmenu.ui.GallelioApplication;

/**
 * adapter会用到的Context及LayoutInflater Adapter基类
 */

public abstract class ContextBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Footer flag set through setShowFooter and kept for subclasses to read.
	 */
	protected boolean showFooter = false;

	public ContextBaseAdapter(Context context) {
		this.context = context;
		if(context!=null){
			inflater = LayoutInflater.from(context);
		}else{
			inflater = LayoutInflater.from(GallelioApplication.getInstance().getApplicationContext());
		}
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

}
