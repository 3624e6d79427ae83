package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallelio.slidingmenu.ui.vo.CategoryVO;

import java.util.List;

/**
 * Horizontally scrolling row of text buttons separated by splitter views
 */
public class MyGallery extends HorizontalScrollView implements View.OnClickListener {
    Context context;
	int itemWidth=0;
	int minItemWidth=0;
    private long lastClickTime = 0;
    LinearLayout container=null;
	
	OnItemClickListener callback=null;

	LayoutInflater inflater;
	
	int selectedIndex=-1;
	int itemCount=-1;
	int pressedResId;

	/**
	 * onItemClick decides whether a clicked item becomes selected; onItemSelected follows once it
	 * is.
	 */
	public interface OnItemClickListener {
		void onItemSelected(int index);

		boolean onItemClick(int index);
	}

	/**
	 * Builds the state drawable used as an item button's background
	 */
    private StateListDrawable createStateDrawable (int normalResID, int checkedResID,
            int focusedResId, int disabledResID) {
        StateListDrawable result = new StateListDrawable();
        Drawable normal = ((normalResID == -1) ? null : context.getResources().getDrawable(normalResID));
        Drawable pressed = ((checkedResID == -1) ? null : context.getResources().getDrawable(checkedResID));
        Drawable focused = ((focusedResId == -1) ? null : context.getResources().getDrawable(focusedResId));
        Drawable disabled = ((disabledResID == -1) ? null : context.getResources().getDrawable(disabledResID));
        // StateListDrawable uses the first state set that matches, so the pressed entry must stay
        // ahead of the plain enabled one. A resource id of -1 means no drawable for that state.
        result.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        result.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
        result.addState(new int[] { android.R.attr.state_enabled }, normal);
        result.addState(new int[] { android.R.attr.state_focused }, focused);
        result.addState(new int[] { android.R.attr.state_window_focused }, disabled);
        // The empty set matches any state, so it has to stay last as the fallback.
        result.addState(new int[] { }, normal);
        return result;
    }		
	
	private int getItemWidth()
	{
		return itemWidth > minItemWidth ? itemWidth :  minItemWidth;
	}
	
	/**
	 * Select an option
	 * @param index
	 */
	public void setSelected(int index)	
	{
		// Buttons sit at even child positions and splitters at odd ones, so button i is child i*2.
		// An index outside 0..itemCount-1 leaves every button unselected.
		selectedIndex=index;
		for(int i=0; i < this.itemCount; i++)
		{
			Button pv= (Button) container.getChildAt(i*2);
			
		    //Selected state Highlighted color and background color
			if(i == this.selectedIndex)
			{
				// The font is white
				pv.setTextColor(Color.WHITE);
				// Font size
				pv.setTextSize(16);
				// Set Background
				pv.setBackgroundResource(pressedResId);
		        //Bold
				pv.getPaint().setFakeBoldText(true);
				
			}
			else
			{
				//Not selected: black text, transparent background
				pv.getPaint().setFakeBoldText(false);
				pv.setTextColor(Color.BLACK);
				pv.setBackgroundColor(Color.TRANSPARENT);
								
			}
			
			pv.invalidate();
		}
		
		container.invalidate();

	}
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	public MyGallery(Context context) {
		super(context);
		this.context=context;
	}
	
	/**
	 * Set the content; calling again replaces the previous items
	 * @param items
	 */
	public void setData(int normalId, int pressedResId, List<CategoryVO> items)
	{	
		// The container is built once; later calls reuse it and only drop its old children.
		if(container==null)
		{
			inflater = LayoutInflater.from(getContext());
			container = new LinearLayout(getContext());
			container.setId(1);
			container.setGravity(Gravity.CENTER_VERTICAL);	
			container.setOnClickListener(this);
			
			this.addView(container);
		}
		else
		{
			container.removeAllViews();
		}
		this.pressedResId=pressedResId;
        // Width example: a 720 px display gives 720 / 6.5 = 110.7, truncated to 110 px per item.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		//The tab is divided equally according to the width of the screen
		this.itemWidth = (int) (wm.getDefaultDisplay().getWidth()/6.5);
		
		if(items==null)
		{
			// Null items leave the container empty.
			return;
		}
				
		for(int i=0; i<items.size(); i++)
		{
			Button pv = (Button) inflater.inflate(normalId, null);
			if(pv!=null)
			{
				
				pv.setText(items.get(i).getName());
				// The tag holds the item index that onClick parses back.
				pv.setTag(i);
				pv.setTextSize(16);
				pv.setOnClickListener(this);	
				pv.setBackgroundDrawable(createStateDrawable(-1, this.pressedResId, -1, -1));		
				pv.setPadding(0, 0, 0, 0);	
				container.addView(pv, new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				
				// Add a split line
				if(i!=items.size()-1)
				{
					ImageView iv = new ImageView(context);
					container.addView(iv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
			}
		}
		
		this.itemCount=items.size();
		// Selection always starts at the first item, also after a reload.
		setSelected(0);
	}

	/**
	 * Scrolls the row so that the selected item sits in the middle, as far as the row allows.
	 */
	public void refresh()
	{
		if(container==null || selectedIndex<0 || selectedIndex>=itemCount)
		{
			return;
		}
		smoothScrollTo(selectedIndex*getItemWidth()-(getWidth()-getItemWidth())/2, 0);
	}


	/**
	 * Set the listener for item clicks and selection
	 */
	public void setOnItemClickListener(OnItemClickListener callback)
	{
		this.callback=callback;
	}
	
	public boolean isOverflowing()
	{
		int itemWidth=this.getItemWidth();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Example: 7 items of 110 px need 770 px, more than a 720 px display, so the row
		// overflows. Splitter widths are not counted.
		return wm.getDefaultDisplay().getWidth() < itemWidth *this.itemCount;  
	}


	/**
	 * Handles item clicks, ignoring clicks within 500 ms of the previous one
	 */
    @Override
    public void onClick(View v) {  
        long currentTime = System.currentTimeMillis();   
        long interval = currentTime-lastClickTime;
        // Math.abs also lets a click through when the clock moved back by more than 500 ms. The
        // time is stored before handling, so a click that throws still starts the window.
        if(Math.abs(interval) > 500L) {
            lastClickTime = currentTime;
            try {
                int index = Integer.parseInt(v.getTag().toString());
    			// The highlight moves only when a listener exists and returns true; without a
    			// callback, clicks never change the selection.
    			if(callback != null && callback.onItemClick(index))
    			{
    				setSelected(index);
    				callback.onItemSelected(index);
    			}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		for(int i=0; i < this.itemCount; i++)
		{
			// Item buttons sit at even child positions, splitters between them
			View pv = container.getChildAt(i*2);
			if(pv!=null && pv instanceof Button)
			{
				// This uses the width stored by setData; the display width is not read again
				// here.
				pv.getLayoutParams().width=this.getItemWidth();
				pv.requestLayout();
			}
		}
	}

}
