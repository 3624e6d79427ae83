/*
 * Shows a one-time full-screen guide image chosen by an integer index into GuidePosition from the
 * launching intent. It finishes at once when the index is -1 or too large, or when ConfigInfoPrefs
 * says that guide was already shown. A tap records the guide as shown and then finishes.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.velrilin.main.R;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private GuidePosition position;
	
	private TextView guideText;
	
	/**
	 * Callers pass the ordinal, so the order matters: 0 is STREAM, 1 is FRIEND and 2 is QUESTION.
	 */
	public enum GuidePosition {
		STREAM, FRIEND, QUESTION
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		
		ImageView guide = (ImageView)findViewById(R.id.iv_guide);
		guide.setOnClickListener(this);
		guideText = (TextView)findViewById(R.id.tv_guide);
		guideText.setVisibility(View.GONE);
		
		// -1 is the default when the extra is missing. With three values, an index of 3 exceeds 2
		// and also finishes at once.
		int index = getIntent().getIntExtra("guidePosition", -1);
		if(index == -1 || index > (GuidePosition.values().length - 1)) {
			finish();
		} else {
			position = GuidePosition.values()[index];
			
			if(ConfigInfoPrefs.getInstance(this).isGuideShown(position) == true) {
				finish();
			} else {
				// QUESTION uses center-crop scaling, while the other two stretch to fill the view.
				switch (position) {
				case STREAM:
					guide.setScaleType(ImageView.ScaleType.FIT_XY);
					guide.setImageResource(R.drawable.guide_stream);
					break;
				case FRIEND:
					guide.setScaleType(ImageView.ScaleType.FIT_XY);
					guide.setImageResource(R.drawable.guide_friend);
					break;
				case QUESTION:
					guide.setScaleType(ImageView.ScaleType.CENTER_CROP);
					guide.setImageResource(R.drawable.guide_question);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_guide:
			// set this activity alread used, then it will not appear
			ConfigInfoPrefs.getInstance(this).setGuideShown(position, true);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the guide without marking it shown, so it can appear again later.
			finish();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, evt);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
