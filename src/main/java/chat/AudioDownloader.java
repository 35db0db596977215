/*
 * Fetches a file over HTTP into the app's file store, skipping the network when the target already
 * exists.
 */
package chat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AudioDownloader {
    // Returns 0 when downloaded, -2 when the file already exists, -1 on failure.
    public static int download(String url, String folder, String filename) {
        try {
            FileStore fileStore = new FileStore();

            // folder and filename are joined without a separator, so folder must end with a slash,
            // as in Record/.
            if (fileStore.fileExists(folder + filename)) {
                return -2;
            }

            InputStream stream = openStream(url);

            File saved = fileStore.saveStream(folder, filename, stream);
            // The stream is closed here because saveStream leaves it open.
            stream.close();
            if (saved != null) {
                return 0;
            }

            return -1;

        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return -1;
    }

    public static InputStream openStream(String url) throws IOException {
        return ((HttpURLConnection) new URL(url).openConnection()).getInputStream();

    }
}
