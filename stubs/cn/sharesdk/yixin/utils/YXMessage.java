// Stand-in for a Yixin message handed to the app; the app reads nothing from it.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
