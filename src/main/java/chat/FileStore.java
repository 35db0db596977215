/*
 * Resolves names relative to the app's external files directory, whose path is stored with a
 * trailing slash so callers pass folder/name strings. saveStream chains ensureDir, createFile and
 * a buffered copy. AudioDownloader checks fileExists first so that a file is not downloaded twice.
 */
package chat;

import com.fw.gps.util.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStore {
    private String baseDir;

    public FileStore() {
        baseDir = Application.getInstance().getAppContext().getExternalFilesDir("files").getPath()+"/";
    }

    public File ensureDir(String filename) {
        File file = new File(baseDir + filename);
        // mkdir creates only the last level and its result is ignored, so an existing folder
        // causes no error.
        file.mkdir();
        return file;
    }

    public File createFile(String filename) throws IOException {
        File file = new File(baseDir + filename);
        System.out.println(baseDir + filename);
        // createNewFile does nothing when the file already exists, and its result is ignored.
        file.createNewFile();
        return file;
    }

    public boolean fileExists(String filename){
        File file = new File(baseDir + filename);
        return file.exists();
    }

    /**
     * Returns null when the file could not be created or the copy failed; a partly written file is
     * deleted. The caller keeps ownership of the input stream.
     */
    public File saveStream(String folder, String filename, InputStream stream) {
        File file = null;
        OutputStream output = null;
        try {
            ensureDir(folder);
            file = createFile(folder + filename);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];

            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int i = stream.read(buffer); i != -1; i = stream.read(buffer)) {
                output.write(buffer, 0, i);
            }
            output.flush();
        } catch (IOException exception) {
            exception.printStackTrace();
            if (file != null)
                file.delete();
            file = null;
        } finally {
            try {
                output.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }

        return file;
    }

}
