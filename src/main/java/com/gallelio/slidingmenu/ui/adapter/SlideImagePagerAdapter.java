/*
 * Supplies ViewPager pages, one fresh ImageView per slide, whose image is loaded from the slide's
 * URL through the shared ImageLoader and whose taps go to an optional SlideClickListener. The view
 * itself is returned as the page key, so isViewFromObject compares by identity and destroyItem
 * removes that same view from the pager. getCount reads items directly, so setItems must run
 * before the pager asks for a count.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SlideImagePagerAdapter extends PagerAdapter {
	
	private Context context;
	private List<SlideImageVO> items;
	private LinearLayout.LayoutParams layoutParams;
	private SlideClickListener listener;

	public SlideImagePagerAdapter(Context context) {
		super();
		this.context = context;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		
		// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(layoutParams);
		iv.setTag(position);
		ImageLoader.getInstance().displayImage(items.get(position).getUrl(), iv, ImageOptions.defaultItemOptions());
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					// The listener gets the view, whose tag holds the slide position.
					listener.onItemClick(v);
				}
			}
		});
		
		((ViewPager)container).addView(iv);
		
		return iv;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((ImageView)object);
		
	}

	public void setItems(List<SlideImageVO> items){
		this.items = items;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	public interface SlideClickListener{
		public void onItemClick(View view);
	}
	
}
