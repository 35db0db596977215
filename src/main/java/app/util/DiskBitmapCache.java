/*
 * Keeps bitmaps as JPEG files in one directory and indexes them with an in-memory map from key to
 * file path. open checks the directory and returns null if it cannot be used. put compresses a
 * bitmap into a file and records it; get decodes from the recorded path or picks up a file already
 * on disk under the same derived name. After each successful put, up to four least recently used
 * files are deleted while there are more than 64 entries or the tracked byte total exceeds
 * maxSize.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBitmapCache {

    private final Map entries;
    private final File cacheDir;
    private final int maxEntries = 64;
    private long maxSize = 5 * 1024 * 1024;

    private int entryCount = 0;
    private int totalSize = 0;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;

    private final static FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File path, String name) {
            return name.startsWith("cache_");
        }
    };

    private final int bufferSize = 4 * 1024;

    public static DiskBitmapCache open(final Context context, final File cacheDir,
                                       final long maxSize) {
        if (!cacheDir.exists()) {
            // mkdir creates only the last path element, so a missing parent leaves the directory
            // absent and open returns null.
            cacheDir.mkdir();
        }

        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskBitmapCache(cacheDir, maxSize);
        } else {
            return null;
        }

    }

    private DiskBitmapCache(final File cacheDir, final long maxSize) {
        // The third argument makes the map access-ordered, so each get or put moves a key to the
        // end and iteration starts at the least recently used entry, which trimToLimit evicts
        // first.
        entries = Collections.synchronizedMap(new LinkedHashMap(32,
                0.75f, true));
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {

        final String cachePath = context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 关键字是KEY，值是文件路径 把缓存加入到集合中
     *
     * @param key
     * @param path
     */
    private void putEntry(String key, String path) {
        entries.put(key, path);
        entryCount = entries.size();
        File file = new File(path);
        totalSize += file.length();
    }

    private void trimToLimit() {
        int count = 0;
        // Removes at most four entries per call. Example: 66 entries under the size limit drop to
        // 65 and then 64, where the loop stops.
        while (count < 4
                && (this.entryCount > this.maxEntries || this.totalSize > this.maxSize)) {
            Map.Entry eldest = (Map.Entry) this.entries.entrySet().iterator().next();
            File file = new File((String) eldest.getValue());
            long entryTotalSize = file.length();
            this.entries.remove(eldest.getKey());
            file.delete();
            this.entryCount = this.entries.size();
            this.totalSize -= entryTotalSize;
            count++;
        }
    }

    public static String getCacheFilePath(final File cacheDirectory,
                                          final String key) {
        try {
            // Strips stars and URL-encodes the key in UTF-8 so that any key becomes a single file
            // name; the cache_ prefix is what cacheFileFilter matches.
            return cacheDirectory.getAbsolutePath() + File.separator + "cache_"
                    + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private boolean writeBitmap(Bitmap bitmap, String path) throws IOException {
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(path),
                    bufferSize);
            return bitmap.compress(compressFormat, quality, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    public void put(String key, Bitmap bitmap) {
        synchronized (entries) {
            // A key already in the map is skipped, so putting that key again does not rewrite its
            // file.
            if (this.entries.get(key) == null) {
                try {
                    String path = getCacheFilePath(cacheDir, key);
                    // The entry is recorded only when compress reports success; an IOException
                    // drops the bitmap without recording anything.
                    if (this.writeBitmap(bitmap, path)) {
                        this.putEntry(key, path);
                        this.trimToLimit();
                    }
                } catch (IOException e) {
                    // 写入失败时忽略
                }
            }
        }
    }

    public Bitmap get(String key) {
        synchronized (entries) {
            try {
                String path = (String) entries.get(key);
                if (path != null) {
                    return BitmapFactory.decodeFile(path);
                } else {
                    // On a miss, the same derived path is checked on disk, so a file written under
                    // this key before the map knew of it is registered and decoded.
                    path = getCacheFilePath(cacheDir, key);
                    File file = new File(path);
                    if (file.exists()) {
                        this.putEntry(key, path);
                        return BitmapFactory.decodeFile(path);
                    }
                }
            } catch (OutOfMemoryError e) {
                // 解码时内存不足则返回 null
                return null;
            }
            return null;
        }
    }
}
