/*
 * Runs the launch walkthrough: a ViewPager shows three full-screen pictures supplied by the inner
 * PagerAdapter. The "next" text is visible only while the last page is selected. Tapping it marks
 * contacts as synced through UserService, starts TabActivity and finishes, so the walkthrough
 * leaves the back stack.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述：应用启动页
 */

public class StartPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	private StartPictureActivity.PicturePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	
	private UserService startupService;
	
	private TextView tvNext;
	

	/**
	 * initPages must run before setAdapter, because getCount and instantiateItem read pageViews.
	 */
	private void initPager(){
		pagerAdapter = new PicturePagerAdapter(this);
		pagerAdapter.initPages();
		viewPager.setAdapter(pagerAdapter);
	}

	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// The button is hidden first on every selection, so swiping back from the last page hides
		// it again.
		tvNext.setVisibility(View.GONE);
		
		// Index 2 is the third and last page built by initPages, so this value must track the
		// number of pages added there.
		if(index == 2){
			tvNext.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.start_picture_main);
		
		startupService = new UserService(this);
		
		viewPager = (ViewPager) findViewById(R.id.vp_start_picture);
		viewPager.setOnPageChangeListener(this);
		
		tvNext = (TextView)findViewById(R.id.tv_next);
		tvNext.setVisibility(View.GONE);
		tvNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The synced flag is stored before TabActivity starts and this page finishes.
				startupService.setContactsSynced();
				
				startActivity(new Intent(StartPictureActivity.this, TabActivity.class));
				
				finish();
			}
		});
		
		initPager();
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	
	
	class PicturePagerAdapter extends PagerAdapter {
		
		private Context context;
		private RelativeLayout.LayoutParams layoutParams;
		
		private List<View> pageViews;
		
		public PicturePagerAdapter(Context context) {
			// One LayoutParams instance is shared by all three images, and it fills the parent in
			// both directions.
			this.layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			this.context = context;
		}
		
		private void initPages(){

			pageViews = new ArrayList<View>();
			
			// 第一个
			ImageView iv1 = new ImageView(context);
			iv1.setLayoutParams(layoutParams);
			iv1.setScaleType(ImageView.ScaleType.FIT_XY);
			iv1.setBackgroundResource(R.drawable.start_picture_1);
			pageViews.add(iv1);
			// 第二个
			ImageView iv2 = new ImageView(context);
			iv2.setLayoutParams(layoutParams);
			iv2.setScaleType(ImageView.ScaleType.FIT_XY);
			iv2.setBackgroundResource(R.drawable.start_picture_2);
			pageViews.add(iv2);
			// 第三个
			ImageView iv3 = new ImageView(context);
			iv3.setLayoutParams(layoutParams);
			iv3.setScaleType(ImageView.ScaleType.FIT_XY);
			iv3.setBackgroundResource(R.drawable.start_picture_3);
			pageViews.add(iv3);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Returns 0 until initPages has filled the list.
			return !CommonUtils.isListEmpty(pageViews) ? pageViews.size() : 0;
		}
	}
	
	
}
