/*
 * Keeps decoded bitmaps in two process-wide maps shared by every instance, and finds saved files
 * on disk. getBitmap checks the ad creatives first and then the LRU map. getFilePath needs the
 * instance's context for its two directories.
 */
package rm.com.android.sdk.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rm.com.android.sdk.internal.util.FileNameHelper;

/**
 * Images kept for the whole app, so every ResourceDownloader finds them, and the files that
 * ResourceDownloader.downloadTo saved.
 */
public class ImageCache {

    /**
     * Ad creatives stay until the app ends; run-of-the-mill images may be dropped for the newest
     * ones.
     */
    private static final Map<String, Bitmap> adImages = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * With no sizeOf override, the LRU counts entries, so it holds 32 bitmaps whatever their size.
     */
    private static final LruCache<String, Bitmap> images = new LruCache<String, Bitmap>(32);
    private Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    public void putBitmap(Bitmap bitmap, String url, boolean runOfTheMill) {
        if (runOfTheMill) {
            images.put(url, bitmap);
        } else {
            adImages.put(url, bitmap);
        }
    }

    public Bitmap getBitmap(String url) {
        // A url present in both maps is always read from adImages.
        Bitmap bitmap = adImages.get(url);
        return bitmap != null ? bitmap : images.get(url);
    }

    /**
     * The file saved for the url in the ads folder of the files or the cache directory, or null
     * when there is none or it is empty.
     */
    public String getFilePath(String url) {
        // The name comes from hashing the url, so one url always finds the same file.
        String name = FileNameHelper.getFileName(url);
        for (File dir : new File[]{context.getFilesDir(), context.getCacheDir()}) {
            File file = new File(dir, "ads/" + name);
            // length() is 0 for a missing file, so this one check covers both absent and empty
            // files. The files directory is tried before the cache directory.
            if (file.length() > 0) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
