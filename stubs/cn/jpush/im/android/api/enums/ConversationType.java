// Stand-in for the IM SDK's conversation kinds.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single,
    group
}
