/*
 * Provides a static prepare step whose body does no work.
 */
package app.util;

public abstract class ChannelSupport {
    public static void prepare() {

    }
}
