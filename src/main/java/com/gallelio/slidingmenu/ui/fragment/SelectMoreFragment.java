/*
 * Shows the "more" panel of the chat input, whose only action here is picking one image. A tap
 * checks that the SD card is mounted and the fragment is attached, restores the chat edit panel
 * and opens ChooseImageActivity with request code 4099. A successful result that carries data is
 * handed to ChatActivity.handleImagePicked. The host activity must be a ChatActivity, because both
 * paths cast to it.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.activity.ChatActivity;
import com.gallelio.slidingmenu.ui.activity.ChooseImageActivity;
import com.velrilin.main.R;

public class SelectMoreFragment extends BaseFragment implements View.OnClickListener {

	public SelectMoreFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_bottom_more_item, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful pick from this fragment's own request is handled; cancelled picks and
		// results without data are ignored.
		if (requestCode == 4099 && resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				ChatActivity chatActivity = (ChatActivity) this.getActivity();
				chatActivity.handleImagePicked(intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.layout_select_image).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_select_image:
			// Without a mounted SD card the picker is not opened and a toast explains why.
			if (CommonUtils.isSdCardMounted() && isAdded()) {
				((ChatActivity)this.getActivity()).restoreEditPanel(false);
				Intent intent = new Intent(this.getActivity(),ChooseImageActivity.class);
				// Limits the picker to one image and marks the pick as not being for a user head
				// image.
				intent.putExtra("lastLimit", 1);
				intent.putExtra("userHead", false);
				startActivityForResult(intent,4099);
			} else {
				this.showToast("未发现SD卡或SD卡未成功挂载！");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "SelectMoreFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "SelectMoreFragment");
	}
}
