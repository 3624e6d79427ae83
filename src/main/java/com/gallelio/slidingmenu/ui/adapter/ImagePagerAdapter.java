/*
 * Supplies ViewPager pages, one ImageView per slide image, loaded from the image's URL and removed
 * again when the pager discards the page. Pages are created fresh rather than recycled. Taps pass
 * the tapped view to an OnImageClickListener, and the view's tag holds its page position.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private OnImageClickListener listener;
	private List<SlideImageVO> images;
	/**
	 * One params object shared by every page: full width, height from the content.
	 */
	private LinearLayout.LayoutParams itemParams;

	public ImagePagerAdapter(Context context) {
		this.context = context;
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public interface OnImageClickListener {
		void onImageClick(View v);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setLayoutParams(itemParams);
		imageView.setTag(position);
		ImageLoader.getInstance().displayImage(images.get(position).getUrl(), imageView, ImageOptions.defaultItemOptions());
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onImageClick(v);
				}
			}
		});
		((ViewPager) container).addView(imageView);
		// The view itself is the page key, which isViewFromObject compares by identity.
		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// setImages must be called before the pager asks for the count, because the list is read
		// without a null check.
		return images.size();
	}

	public void setImages(List<SlideImageVO> images) {
		// Keeps the caller's list reference rather than a copy; the pager sees changes only after
		// notifyDataSetChanged.
		this.images = images;
	}

}
