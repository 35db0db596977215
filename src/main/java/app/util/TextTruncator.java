package app.util;

import android.text.TextUtils;

/**
 * Shortens text to a maximum length and appends "...".
 */
public abstract class TextTruncator {
    public static String truncate(int maxCount, String content){
        if (TextUtils.isEmpty(content)){
            return content;
        }
        // Text exactly maxCount long also gets the suffix, e.g. maxCount 5 on "hello" gives
        // "hello...".
        if (content.length()>=maxCount){
            content = content.substring(0, maxCount)+"...";
        }
        return content;
    }
}
