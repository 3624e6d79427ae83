// Stand-in for the IM SDK's base of message contents; it carries the extras of a message.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {

    final Map<String, Object> extras = new HashMap<String, Object>();

    /** Null when the key is missing or holds no boolean. */
    public Boolean getBooleanExtra(String key) {
        Object value = extras.get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public void setBooleanExtra(String key, boolean value) {
        extras.put(key, value);
    }

    /**
     * Server side only: notices from "admin" carry an int "type" extra, which
     * MessageEventReceiver reads from TextContent.toJson().
     */
    public void setNumberExtra(String key, Number value) {
        extras.put(key, value);
    }
}
