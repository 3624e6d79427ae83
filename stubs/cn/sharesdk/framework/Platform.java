// Stand-in for a ShareSDK sharing platform: it carries its name and the parameters of a share.
// Nothing is sent anywhere.
package cn.sharesdk.framework;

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
	 * is accepted and nothing else happens.
	 */
	public void share(ShareParams params) {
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
