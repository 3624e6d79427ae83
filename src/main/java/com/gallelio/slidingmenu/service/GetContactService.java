/*
 * Imports the phone's contacts through ContactsHelper on a background thread each time the service
 * is started, then stops itself. An exception from the import, for example when contacts
 * permission is not granted, is reported with a toast posted to the main looper.
 */
package com.gallelio.slidingmenu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.gallelio.slidingmenu.common.ContactsHelper;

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
		// Each start gets its own thread, so overlapping starts run imports at the same time.
		new Thread() {
			@Override
			public void run() {
				try {
					contactsHelper.importPhoneContacts();

				} catch (Exception e) {
					// The toast is shown on the main thread, so this worker goes on to stopSelf.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getBaseContext(), "尚未开启通讯录权限",
									Toast.LENGTH_LONG).show();
						}
					});

				}

				stopSelf();
			}
		}.start();

		return super.onStartCommand(intent, 1,
				startId);
	}
}
