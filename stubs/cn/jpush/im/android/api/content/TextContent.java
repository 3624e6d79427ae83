// Stand-in for the IM SDK's text message content.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TextContent extends MessageContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** {"text": ..., "extras": {...}}; "extras" is always present, possibly empty. */
    public String toJson() {
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("text", text);
        json.put("extras", new JSONObject(extras));
        return new JSONObject(json).toString();
    }
}
