/*
 * Wraps a recording dialog that is built fresh on every show(). The hint and volume methods change
 * its icons and text only while it is on screen, and dismiss() drops it so later calls do nothing
 * until the next show().
 */
package com.gallelio.slidingmenu.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrilin.main.R;

public class VoiceRecordDialog {

	private Context context;
	private Dialog dialog;
	private ImageView recordIcon;
	private ImageView volumeIcon;
	private TextView hintText;

	public VoiceRecordDialog(Context context) {
		this.context = context;
	}

	public void show() {
		// Any earlier dialog is closed first so only one is on screen and the view fields point at
		// the new one.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(context, R.style.Theme_RecorderDialog);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.layout_record_dialog, null);
		dialog.setContentView(dialogView);

		recordIcon = (ImageView) dialog.findViewById(R.id.iv_record);
		volumeIcon = (ImageView) dialog.findViewById(R.id.iv_volume);
		hintText = (TextView) dialog.findViewById(R.id.tv_hint);

		dialog.show();
	}

	public void setVolumeLevel(int level) {
		if (dialog != null && dialog.isShowing()) {
			// The level selects a drawable by name, e.g. level 3 looks up icon_volume_3;
			// getIdentifier gives 0 when no such drawable exists.
			int resourceID = context.getResources().getIdentifier(
					"icon_volume_" + level, "drawable",
					context.getPackageName());
			volumeIcon.setImageResource(resourceID);
		}
	}

	public void showRecordingHint() {
		if (dialog != null && dialog.isShowing()) {
			recordIcon.setVisibility(View.VISIBLE);
			volumeIcon.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);

			recordIcon.setImageResource(R.drawable.icon_dialog_recording);
			hintText.setBackgroundColor(Color.TRANSPARENT);
			hintText.setText("手指上滑，取消发送");
		}
	}

	/**
	 * The cancel hint hides the volume icon, and showRecordingHint shows it again.
	 */
	public void showCancelHint() {
		if (dialog != null && dialog.isShowing()) {
			recordIcon.setVisibility(View.VISIBLE);
			recordIcon.setImageResource(R.drawable.icon_dialog_cancel);
			volumeIcon.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setBackgroundResource(R.drawable.shape_voice_cancel_tip);
			hintText.setText("松开手指，取消发送");
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
