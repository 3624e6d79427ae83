package com.gallelio.slidingmenu.audio;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音（单例）：录音文件为AMR格式，存放在setDirectory设置的目录下
 */
public class AudioRecorder {

	private static AudioRecorder instance;

	private MediaRecorder mediaRecorder;
	private String directory;
	private String currentFilePath;
	private RecordStartListener recordStartListener;

	/**
	 * 录音开始回调
	 */
	public interface RecordStartListener {
		void onRecordStart();
	}

	private AudioRecorder() {
	}

	public static synchronized AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setRecordStartListener(RecordStartListener listener) {
		this.recordStartListener = listener;
	}

	/**
	 * 在录音目录下新建文件并开始录音，开始后回调RecordStartListener。失败时不回调，当前文件路径为null。
	 */
	public void prepareAudio() {
		File file = new File(directory, UUID.randomUUID().toString() + ".amr");
		currentFilePath = file.getAbsolutePath();
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setOutputFile(currentFilePath);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			currentFilePath = null;
			return;
		}
		if (recordStartListener != null) {
			recordStartListener.onRecordStart();
		}
	}

	/**
	 * 当前音量等级，1到7（对应icon_volume_1到icon_volume_7）；未在录音时为1
	 */
	public int getVoiceLevel() {
		if (mediaRecorder != null) {
			try {
				// getMaxAmplitude is 0..32767, so 32767 gives 7 and silence gives 1.
				return 6 * mediaRecorder.getMaxAmplitude() / 32767 + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * 结束录音并保留录音文件
	 */
	public void release() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * 停止录音，同 release
	 */
	public void stop() {
		release();
	}

	/**
	 * 结束录音并删除录音文件
	 */
	public void cancel() {
		release();
		if (currentFilePath != null) {
			new File(currentFilePath).delete();
			currentFilePath = null;
		}
	}

	public String getCurrentFilePath() {
		return currentFilePath;
	}
}
