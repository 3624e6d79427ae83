// Stand-in for the ShareSDK SMS platform: only its name, used to tell the platform apart.
package cn.sharesdk.system.text;

public class ShortMessage {

	public static final String NAME = "ShortMessage";
}
