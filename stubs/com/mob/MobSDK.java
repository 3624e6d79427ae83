// Stand-in for the Mob SDK entry point: init() only keeps the application context, which the
// platforms that open another app (the SMS platform) start it from; no network is used.
package com.mob;

import android.content.Context;

public class MobSDK {

	private static Context context;

	public static void init(Context context) {
		MobSDK.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
