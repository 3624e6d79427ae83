// Stand-in for the ShareSDK QQ platform: only its name, used to tell the platform apart.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
