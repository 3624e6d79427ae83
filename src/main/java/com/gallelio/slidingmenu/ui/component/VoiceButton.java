/*
 * Implements hold-to-talk recording on a button. A press prepares the shared AudioRecorder, and
 * once the recorder reports a start, the handler shows the record dialog, sets recording and
 * starts a thread. That thread posts a volume update every 100 ms until recording goes false.
 * Dragging more than 50 pixels vertically switches to the cancel state. On release the recording
 * is discarded if it lasted under a second or the finger was in the cancel state; otherwise its
 * duration and file path go to the finish listener.
 */
package com.gallelio.slidingmenu.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import com.gallelio.slidingmenu.audio.AudioRecorder;
import com.gallelio.slidingmenu.common.BonConstants;
import com.velrilin.main.R;

import java.io.File;

/**
 * 声音按钮
 */
public class VoiceButton extends Button {

	private final static int STATE_DEFAULT = 1;
	private final static int STATE_PRERSS = 2;
	private final static int STATE_UNDOPRESS = 3;

	private final static int START_RECORD = 0x110;
	private final static int VOLUME_UPDATE = 0x111;
	private final static int FINISH_RECORD = 0x112;

	private int state = STATE_DEFAULT;

	private AudioRecorder recorder;
	private AudioRecordFinishListener finishListener;
	private VoiceRecordDialog recordDialog;

	private boolean recording;
	private float startY;
	/**
	 * Set when the recorder reports a start; 0 means no recording began during this press.
	 */
	private long pressTime;
	private boolean recordStarted;
	/**
	 * Time of the last press, used to skip a new prepareAudio when presses come within 200 ms of
	 * each other.
	 */
	private long lastTouchTime;

	public VoiceButton(Context context) {
		super(context);
		initRecorder();
	}

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRecorder();
	}

	public VoiceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRecorder();
	}

	private void initRecorder() {
		File dir = new File(BonConstants.VOICE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recorder = AudioRecorder.getInstance();
		recorder.setDirectory(dir.getAbsolutePath());

		// The start callback posts to volumeHandler so the dialog work runs on the thread that
		// created the handler.
		recorder.setRecordStartListener(new AudioRecorder.RecordStartListener() {
			@Override
			public void onRecordStart() {
				recordStarted = true;
				pressTime = System.currentTimeMillis();
				volumeHandler.sendEmptyMessage(START_RECORD);
			}
		});
		recordDialog = new VoiceRecordDialog(getContext());
	}

	private void setState(int state) {
		// Only real changes are applied, so repeated move events in the same zone do not redraw or
		// re-show hints.
		if (this.state != state) {
			this.state = state;
			switch (state) {
			case STATE_DEFAULT:
				setBackgroundResource(R.drawable.shape_voice_long_click_nomal);
				setText("按住 说话");
				break;
			case STATE_PRERSS:
				setBackgroundResource(R.drawable.shape_voice_long_click_press);
				setText("松开 结束");
				if (recording) {
					recordDialog.showRecordingHint();
				}
				break;
			case STATE_UNDOPRESS:
				setBackgroundResource(R.drawable.shape_voice_long_click_press);
				setText("松开手指，取消发送");
				recordDialog.showCancelHint();
				break;
			default:
				break;
			}
		}
	}

	private void resetState() {
		recording = false;
		setState(STATE_DEFAULT);
		pressTime = 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("===========", "action down ");
			// E.g. a press 150 ms after the previous one reuses the earlier preparation instead of
			// preparing again.
			if (lastTouchTime == 0
					|| System.currentTimeMillis() - lastTouchTime > 200) {
				recorder.prepareAudio();
			}
			lastTouchTime = System.currentTimeMillis();
			setState(STATE_PRERSS);
			startY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.e("===========", "action up ");
			// Under 1000 ms from the recorder start, or with no start at all, the recording is
			// discarded; clearing recordStarted also keeps a still-queued START_RECORD from
			// showing the dialog.
			if (pressTime == 0
					|| (pressTime != 0 && System.currentTimeMillis()
							- pressTime < 1000)) {
				// 录音时间太小
				recordDialog.dismiss();
				recorder.cancel();
				recordStarted = false;
			} else {
				if (state == STATE_PRERSS) {
					recordDialog.dismiss();
					recorder.release();
					if (finishListener != null) {
						// Duration is in milliseconds from the recorder start, e.g. pressTime 5000
						// and release at 7500 report 2500.
						finishListener.onFinish(System.currentTimeMillis()
								- pressTime, recorder.getCurrentFilePath());
					}
				} else if (state == STATE_UNDOPRESS) {
					recordDialog.dismiss();
					recorder.cancel();
				}
			}
			// Clearing recording here also ends the loop in the volume polling thread.
			resetState();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e("===========", "action move ");
			// Move events before the recorder has started do not change state.
			if (recording) {
				if (Math.abs(event.getY() - startY) > 50) {
					setState(STATE_UNDOPRESS);
					recordDialog.showCancelHint();
				} else {
					setState(STATE_PRERSS);
					recordDialog.showRecordingHint();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	public interface AudioRecordFinishListener {
		public void onFinish(float duration, String filePath);
	}

	public void setAudioRecordFinishListener(AudioRecordFinishListener listener) {
		this.finishListener = listener;
	}

	private Runnable volumeTask = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread and only posts messages; the dialog itself is updated in the
			// handler.
			while (recording) {
				try {
					Thread.sleep(100);
					volumeHandler.sendEmptyMessage(VOLUME_UPDATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_RECORD:
				// Skipped if the press was already discarded before this message was handled.
				if (recordStarted) {
					recordDialog.show();
					recording = true;
					new Thread(volumeTask).start();
				}
				break;
			case FINISH_RECORD:
				recordDialog.dismiss();
				break;
			case VOLUME_UPDATE:
				recordDialog.setVolumeLevel(recorder.getVoiceLevel());
				break;
			default:
				break;
			}
		}
	};
}
