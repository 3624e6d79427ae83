// Stand-in for the ShareSDK QZone platform: only its name, used to tell the platform apart.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
