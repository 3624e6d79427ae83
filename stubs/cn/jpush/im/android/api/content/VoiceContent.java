// Stand-in for the IM SDK's voice message content: a local audio file and its length.
package cn.jpush.im.android.api.content;

import java.io.File;

public class VoiceContent extends MessageContent {

    private final File file;
    private final int duration;

    /** duration is in seconds. */
    public VoiceContent(File file, int duration) {
        this.file = file;
        this.duration = duration;
    }

    public String getLocalPath() {
        return file.getAbsolutePath();
    }

    public int getDuration() {
        return duration;
    }
}
