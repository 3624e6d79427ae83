// Stand-in for the IM SDK's user model: only the logged-in user's name is kept.
package cn.jpush.im.android.api.model;

public class UserInfo {

    private final String userName;

    /** Used by JMessageClient.login. */
    public UserInfo(String userName) {
        this.userName = userName;
    }

    /** Used by Conversation.createSendMessage as the sender of sent messages. */
    public String getUserName() {
        return userName;
    }
}
