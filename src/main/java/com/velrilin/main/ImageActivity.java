package com.velrilin.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilin.model.ImageInfo;
import com.velrilin.pivot.BaseActivity;
import com.velrilin.util.CommonUtils;

import java.util.List;

/**
 * Full-screen gallery. It reads a List of ImageInfo from the "images" extra and a start position
 * from "currentIndex" (-1 when absent).
 */
public class ImageActivity extends BaseActivity implements OnPageChangeListener, View.OnClickListener {
	
	private ViewPager pager;
	
	private ImagePagerAdapter pagerAdapter;
	
	private TextView titleView;
	
	private TextView subtitleView;
	
	private TextView counterView;
	
	private ImageView backButton;
	
	List images;
	
	private int currentIndex = -1;
	
	/**
	 * The first call creates the adapter; later calls only notify it. With index -1 the pager is
	 * not moved and item 0's caption is shown, so an empty list throws here.
	 */
	private void refreshPager(){
		if(pagerAdapter == null){
			pagerAdapter = new ImagePagerAdapter(this);
			pager.setAdapter(pagerAdapter);
		}else{
			pagerAdapter.notifyDataSetChanged();
		}
		pager.invalidate();
		// 展示图片
		if(currentIndex != -1){
			pager.setCurrentItem(currentIndex);
			counterView.setText(String.valueOf(currentIndex+1) + "/" + images.size());
			showImage((ImageInfo)images.get(currentIndex), currentIndex);
		}else{
			showImage((ImageInfo)images.get(0), 0);
		}
	}

	private void bindViews(){
		titleView = (TextView) findViewById(R.id.topbarTitle);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		subtitleView = (TextView) findViewById(R.id.photoDescripter);
		counterView = (TextView) findViewById(R.id.photoCounter);
		
		pager = (ViewPager) findViewById(R.id.photoViewPager);
		pager.setOnPageChangeListener(this);
	}
	
	/**
	 * Empties the list and tells the adapter before finishing, so the pager sees no items while
	 * closing.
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
	 * A null or empty title or description is shown as empty text.
	 */
	public void showImage(ImageInfo image, int index){
		if(CommonUtils.isEmpty(image.title)){
			titleView.setText("");
		}else{
			titleView.setText(image.title);
		}
		
		if(CommonUtils.isEmpty(image.description)){
			subtitleView.setText("");
		}else{
			subtitleView.setText(image.description);
		}
		
		// The counter is 1-based: index 2 of 5 images shows "3/5".
		counterView.setText(String.valueOf(index+1) + "/" + images.size());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backButton:
			closeImages();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_activity);
		
		images = (List) getIntent().getSerializableExtra("images");
		
		currentIndex = getIntent().getIntExtra("currentIndex", -1);

		bindViews();
		refreshPager();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	/**
	 * Every key is consumed, and only back closes the gallery.
	 */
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

	/**
	 * position indexes the images list directly, keeping caption and counter in step with swipes.
	 */
	@Override
	public void onPageSelected(int position) {
		showImage((ImageInfo)images.get(position), position);
	}

}
