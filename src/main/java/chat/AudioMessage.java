package chat;

/**
 * Holds one voice message. Length and type are strings that the adapter parses as integers, and
 * isSelf defaults to true, which selects the right-hand layout.
 */
public class AudioMessage {
    private String time;
    private String type;
    private String path;
    private String length;
    private boolean isSelf = true;

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLength(String len) {
        this.length = len;
    }
}
