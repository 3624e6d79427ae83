// Stand-in for a ShareSDK sharing platform: it carries its name and the parameters of a share.
// Nothing is sent anywhere; the SMS platform opens the phone's message composer, as the real one
// does.
package cn.sharesdk.framework;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.system.text.ShortMessage;

import com.mob.MobSDK;

public class Platform {

	private final String name;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * No listener can be attached to a platform here, so there is no one to report to: the share
	 * is accepted. The SMS platform opens the message composer to the address with the text.
	 */
	public void share(ShareParams params) {
		if (ShortMessage.NAME.equals(name) && MobSDK.getContext() != null) {
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + params.address));
			sms.putExtra("sms_body", params.text);
			sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MobSDK.getContext().startActivity(sms);
		}
	}

	public static class ShareParams {

		private String address;
		private String text;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setText(String text) {
			this.text = text;
		}

		// Read by the stand-in OnekeyShare to decide between onComplete and onError.
		public String getText() {
			return text;
		}
	}
}
