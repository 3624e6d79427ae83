/*
 * Shows a swipeable full-screen gallery of the ImageZoomModel pictures passed in the starting
 * intent. onCreate reads the extras, binds the views and calls refreshPager, which installs the
 * adapter and opens the start page. Each later page change refreshes the description and counter
 * through showImage. The back button and the back key both go through closeImages, which empties
 * the list, makes the adapter report no pages and finishes the activity.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrilin.main.R;

import java.util.List;

/**
 * Full-screen gallery. It reads a List of ImageZoomModel from the "images" extra and a start
 * position from "currentIndex" (-1 when absent).
 */
public class ImageActivity extends BaseActivity implements OnPageChangeListener, View.OnClickListener {
	
	private ViewPager pager;
	
	private ImagePagerAdapter pagerAdapter;
	
	private TextView subtitleView;
	
	private TextView counterView;
	
	private ImageView backButton;
	
	/**
	 * Raw list of ImageZoomModel items, shared by the activity and the adapter, and null after
	 * closeImages.
	 */
	List images;
	
	private int currentIndex = -1;
	
	/**
	 * The first call creates and sets the adapter, and later calls only notify it. With no start
	 * index, the text and counter come from item 0, so the list needs at least one image. With
	 * currentIndex 2 and five images, the pager jumps to the third page and the counter reads 3/5.
	 */
	private void refreshPager(){
		if(pagerAdapter == null){
			pagerAdapter = new ImagePagerAdapter();
			pager.setAdapter(pagerAdapter);
		}else{
			pagerAdapter.notifyDataSetChanged();
		}
		pager.invalidate();
		// 展示图片
		if(currentIndex != -1){
			pager.setCurrentItem(currentIndex);
			counterView.setText(String.valueOf(currentIndex+1) + "/" + images.size());
			showImage((ImageZoomModel)images.get(currentIndex), currentIndex);
		}else{
			showImage((ImageZoomModel)images.get(0), 0);
		}
	}

	private void bindViews(){
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		subtitleView = (TextView) findViewById(R.id.tv_description);
		counterView = (TextView) findViewById(R.id.tv_num);
		
		pager = (ViewPager) findViewById(R.id.vp_image_list);
		pager.setOnPageChangeListener(this);
	}
	
	/**
	 * Notifies the adapter after nulling the list, so the adapter drops every page before the
	 * activity finishes.
	 */
	private void closeImages(){
		if(images != null){
			images.clear();
			images = null;
		}
		if(pagerAdapter != null){
			pagerAdapter.notifyDataSetChanged();
		}
		currentIndex = -1;
		this.finish();
	}
	
	/**
	 * A null or empty description is shown as empty text.
	 */
	public void showImage(ImageZoomModel image, int index){
		if(CommonUtils.isNullOrEmpty(image.desc)){
			subtitleView.setText("");
		}else{
			subtitleView.setText(image.desc);
		}
		
		// The counter is one-based: index 0 of four images reads 1/4.
		counterView.setText(String.valueOf(index+1) + "/" + images.size());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			closeImages();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_zoom);
		
		images = (List) getIntent().getSerializableExtra("images");
		
		currentIndex = getIntent().getIntExtra("currentIndex", -1);

		bindViews();
		refreshPager();
	}
	
	/**
	 * Saves nothing beyond the default; the list and the index are read again from the intent
	 * extras in onCreate.
	 */
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	closeImages();
	        break;
	    }
	    return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		showImage((ImageZoomModel)images.get(position), position);
	}

	/**
	 * One ImageView per picture, loaded from its imgUrl.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// closeImages sets the list to null before the last notify.
			return images == null ? 0 : images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh ImageView that is both the child added to the container and
			// the returned key. That is why isViewFromObject can compare by identity and
			// destroyItem can remove the object directly.
			ImageView imageView = new ImageView(ImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(((ImageZoomModel) images.get(position)).imgUrl,
					imageView, ImageOptions.getDisplayOptions());
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
