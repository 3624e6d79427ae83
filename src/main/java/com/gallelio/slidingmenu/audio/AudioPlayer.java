package com.gallelio.slidingmenu.audio;

import android.media.MediaPlayer;

/**
 * 语音播放：同一时间只播放一个文件
 */
public class AudioPlayer {

	private static MediaPlayer mediaPlayer;

	/**
	 * 播放文件，正在播放的先停止。播放完毕时回调listener。
	 */
	public static void play(String path, MediaPlayer.OnCompletionListener listener) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 */
	public static void stopPlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * 释放播放器，下次play时重新创建
	 */
	public static void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
