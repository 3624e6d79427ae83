package com.gallelio.slidingmenu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.gallelio.slidingmenu.common.ContactsHelper;

/**
 * Imports phone contacts on a worker thread and stops itself when done.
 */
public class GetContactService extends Service {

	private ContactsHelper contactsHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		contactsHelper = new ContactsHelper(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				try {
					contactsHelper.importPhoneContacts();

				} catch (Exception e) {
					// The toast needs a Looper on this worker thread. Looper.loop() does not
					// return until the looper quits, so on this path stopSelf is reached only
					// after that.
					Looper.prepare();
					Toast.makeText(getBaseContext(), "尚未开启通讯录权限",
							Toast.LENGTH_LONG).show();
					Looper.loop();

				}

				stopSelf();
			}
		}.start();

		return super.onStartCommand(intent, 1,
				startId);
	}
}
