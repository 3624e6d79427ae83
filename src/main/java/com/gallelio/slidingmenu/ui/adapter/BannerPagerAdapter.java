/*
 * Builds one stretched ImageView per banner when setBanners runs, loading each banner's subtitle
 * string as the image address through the shared ImageLoader. The pager then adds and removes
 * these prebuilt views by position, and each page object is the view itself. setBanners must run
 * before the pager asks for a page, because instantiateItem reads views, which stays null until
 * then.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.FormFieldVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private Context context;
	private List<FormFieldVO> banners;
	private List<ImageView> views;

	public BannerPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) { 
		((ViewPager) container).removeView(views.get(position));
	}
	
	/**
	 * Rebuilds both lists together so that views[i] is always the image for banners[i]; a null
	 * list throws at the loop.
	 */
	public void setBanners(List<FormFieldVO> banners) {
		this.banners = banners;
		this.views = new ArrayList<ImageView>();
		for (FormFieldVO banner : banners) {
			ImageView iv = new ImageView(context);
			// FIT_XY stretches every banner to the full page size, ignoring its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(banner.getSubtitle(), iv, ImageOptions.defaultItemOptions());
			views.add(iv);
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are the ImageViews themselves, so an identity check is enough to match a view to
		// its page.
		return arg0 == arg1;
	}
	
	@Override
	public int getCount() {
		return !CommonUtils.isListEmpty(banners) ? banners.size() : 0;
	}
}
