/*
 * Sends a question update, a new question or a feed post in the background, chosen by the start
 * intent's extras, while a notification the user cannot clear shows the upload is running. When
 * the task ends the notification is removed and an android.intent.action.SEND_SUCCESS broadcast
 * carries the boolean outcome in its data extra before the service stops.
 */
package com.gallelio.slidingmenu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.gallelio.slidingmenu.ui.vo.SendQuestionVO;
import com.velrilin.main.R;

import java.util.List;

public class UploadService extends Service {

	private NotificationManager notificationManager;
	private MessageService messageService;
	private QuestionService questionService;

	private void showNotification(int notificationId, String tickerText,
			String content) {
		PendingIntent pintent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(tickerText).setContentTitle(tickerText).setContentText(content)
				.setContentIntent(pintent).build();
		// Assigning FLAG_NO_CLEAR replaces the builder's flags; onUploadDone cancels the
		// notification.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notificationManager.notify(notificationId, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messageService = new MessageService(this);
		questionService = new QuestionService(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String content = intent.getStringExtra("content");
			@SuppressWarnings("unchecked")
			final List<String> imgs = (List<String>) intent
					.getSerializableExtra("imgs");

			final SendQuestionVO question = (SendQuestionVO) intent
					.getSerializableExtra("question");
			final boolean type = intent.getBooleanExtra("type", false);
			// onUploadDone cancels this same id, so concurrent uploads share one notification.
			int id = 2015021001;
			showNotification(id, "数据发送中，请稍后...", null);

			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// type true means update and takes precedence; otherwise a question extra
						// is sent, and only without one are content and images published as a
						// feed.
						if (type) {
							questionService.updateQuestion(question);
						} else if (question != null) {
							questionService.sendQuestion(question);
						} else {
							messageService.publishFeed(imgs, content);
						}
						return true;
					} catch (Exception e) {
						// Any exception becomes false in the broadcast instead of ending the task
						// with an error.
						return false;
					}

				}

				@Override
				protected void onPostExecute(Boolean result) {
					onUploadDone(result);

				}

				protected void onUploadDone(Boolean result) {
					notificationManager.cancel(2015021001);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.SEND_SUCCESS");
					intent.putExtra("data", result);
					sendBroadcast(intent);
					// stopSelf without a start id stops the service even if another start's upload
					// is still running.
					stopSelf();
				}

			}.execute();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
