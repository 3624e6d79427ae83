// Stand-in for the Mob SDK entry point: init() only accepts the context; nothing is set up and no
// network is used.
package com.mob;

import android.content.Context;

public class MobSDK {

	public static void init(Context context) {
	}
}
