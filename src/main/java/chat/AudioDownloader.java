package chat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AudioDownloader {
    /**
     * Holds the URL of the most recent openStream call.
     */
    private static URL lastUrl;

    // Returns 0 when downloaded, -2 when the file already exists, -1 on failure.
    public static int download(String purl, String folder, String filename) {
        try {
            FileStore fileStore = new FileStore();

            // An existing file counts as cached and is returned without any network access.
            if (fileStore.fileExists(folder + filename)) {
                return -2;
            }

            InputStream stream = openStream(purl);

            File saved = fileStore.saveStream(folder, filename, stream);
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
        lastUrl = new URL(url);
        return ((HttpURLConnection) lastUrl.openConnection()).getInputStream();

    }
}
