// Stand-in for the ShareSDK email platform: only its name, used to tell the platform apart.
package cn.sharesdk.system.email;

public class Email {

	public static final String NAME = "Email";
}
