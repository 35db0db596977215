package chat;

/**
 * Holds one voice message. Length and voice id are strings that the adapter parses as integers, and
 * isSelf defaults to true, which selects the right-hand layout.
 */
public class AudioMessage {
    private String time;
    private String voiceId;
    private String path;
    private String length;
    private boolean isSelf = true;

    public String getTime() {
        return time;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getPath() {
        return path;
    }

    public String getLength() {
        return length;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setTime(String sendTime) {
        this.time = sendTime;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLength(String len) {
        this.length = len;
    }
}
