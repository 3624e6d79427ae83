// Stand-in for the activity that receives Yixin requests. Yixin starts it with a request; it hands
// the message to the hook and closes, as the SDK does. The hook does nothing by default.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onReceiveMessageFromYX(new YXMessage());
		finish();
	}

	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
