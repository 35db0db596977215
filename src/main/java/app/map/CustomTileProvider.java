package app.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

import app.util.DiskBitmapCache;
import app.util.ImageLoader;

/**
 * Tile source for the AMap view's Google and Tianditu layers. The URL template takes x, y and z
 * through its three %d, and {$s} is replaced by one of serverCount server numbers. Tiles are kept
 * in a disk cache named by cacheName; a cache-only layer shows what is cached and fetches nothing.
 */
public class CustomTileProvider implements TileProvider {
    private static final int TILE_SIZE = 256;
    private final String urlTemplate;
    private final int serverCount;
    private final boolean cacheOnly;
    private final DiskBitmapCache cache;

    public CustomTileProvider(Context context, String cacheName, String urlTemplate, int serverCount, boolean cacheOnly) {
        this.urlTemplate = urlTemplate;
        this.serverCount = serverCount;
        this.cacheOnly = cacheOnly;
        this.cache = DiskBitmapCache.open(context, DiskBitmapCache.getDiskCacheDir(context, cacheName), 50 * 1024 * 1024);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        String url = String.format(urlTemplate.replace("{$s}", String.valueOf((x + y) % serverCount)), x, y, zoom);
        Bitmap bitmap = ImageLoader.load(cache, url, cacheOnly);
        if (bitmap == null)
            return Tile.NO_TILE;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(TILE_SIZE, TILE_SIZE, out.toByteArray());
    }

    @Override
    public int getTileWidth() {
        return TILE_SIZE;
    }

    @Override
    public int getTileHeight() {
        return TILE_SIZE;
    }
}
