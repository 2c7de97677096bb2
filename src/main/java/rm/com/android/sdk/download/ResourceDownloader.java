/*
 * Fetches ad resources over HTTP or HTTPS, choosing the connection class from the URL's protocol.
 * Images go through an ImageCache: storeImage asks the cache first, and only on a miss downloads,
 * decodes and stores the bitmap, throwing SdkException when nothing could be decoded. Other files
 * are streamed into an ads subdirectory of the app's files directory, or of its cache directory
 * when the first has 1 MB or less free. PageDownloadTask reads a page as text on a background
 * thread and passes it to a callback. Most failures are printed and sent through ErrorReporter
 * rather than thrown.
 */
package rm.com.android.sdk.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import rm.com.android.sdk.internal.util.FileNameHelper;
import rm.com.android.sdk.util.ErrorReporter;
import rm.com.android.sdk.error.SdkException;

public class ResourceDownloader {

    /**
     * Message of the SdkException that storeImage throws when neither the cache nor the download
     * yields a bitmap.
     */
    private final String errorMessage = "Failed to download image from url";
    private Context context;
    /**
     * Source of cached bitmaps and of stored file paths; one is built per downloader from the same
     * context.
     */
    private ImageCache cache;

    public ResourceDownloader(Context context) {
        this.context = context;
        cache = new ImageCache(context);
    }

    /**
     * Returns the free space of the given path in megabytes.
     */
    public static long getAvailableSpace(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The integer division rounds down, e.g. 25,600 free blocks of 4,096 bytes is 104,857,600
        // bytes, divided by 1,048,576 gives 100; 1.9 MB free reports as 1.
        return availableBlocks * blockSize / (1024 * 1024);
    }

    /**
     * Returns null when no bitmap is decoded. The stream is read once and closed; each
     * OutOfMemoryError leads to another decode at a smaller sample size, and only the third one is
     * reported.
     */
    private Bitmap decodeBitmap(URL url, InputStream inputStream) throws IOException {
        Bitmap ret = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bufferLength;
        // The whole body is buffered because a stream cannot be rewound, and each retry below must
        // decode the same bytes again.
        while ((bufferLength = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, bufferLength);
        }
        inputStream.close();
        byte[] data = bytes.toByteArray();
        try {
            // The first attempt uses no options, so the image is decoded at full resolution;
            // decodeByteArray returns null rather than throwing when the bytes are not an image.
            ret = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            try {
                // A sample size of 4 keeps every fourth pixel in each direction, about a sixteenth
                // of the memory; the next step, 8, needs about a sixty-fourth.
                options.inSampleSize = 4;
                ret = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError err2) {
                try {
                    options.inSampleSize = 8;
                    ret = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError err3) {
                    new ErrorReporter.ErrorReportBuilder(err3)
                            .setMethod("createBitmapFromInputStream")
                            .setUrl(url.toString())
                            .build()
                            .send();
                }
            }
        }
        return ret;
    }

    /**
     * Every line gets a trailing newline, so "\r\n" endings come back as "\n". On a read error the
     * text gathered so far is returned. The stream is closed in all cases, and bytes are read with
     * the platform default charset.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * mkdir creates only the last path segment, so the parent (the files or cache directory) must
     * already exist.
     */
    private void ensureDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
    }

    private static InputStream openHttpStream(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        return conn.getInputStream();
    }

    private static InputStream openHttpsStream(URL url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        return conn.getInputStream();
    }

    /**
     * Each of the three steps reports under its own method tag. A response with any status other
     * than 200, including other 2xx codes, yields null.
     */
    private Bitmap downloadHttp(URL url) {
        HttpURLConnection conn = null;
        Bitmap bitmap = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReporter.ErrorReportBuilder(e)
                    .setMethod("downloadHttp1")
                    .setUrl(url.toString())
                    .build().send();
            return bitmap;
        }

        int code = 0;
        try {
            // If reading the status throws, code stays 0 and the else branch below reports a
            // second time with status 0.
            code = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReporter.ErrorReportBuilder(e)
                    .setMethod("downloadHttp2")
                    .setUrl(url.toString())
                    .build().send();
        }
        if (code == HttpURLConnection.HTTP_OK) {
            try {
                bitmap = decodeBitmap(url, conn.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReporter.ErrorReportBuilder(e)
                        .setMethod("downloadHttp3")
                        .setUrl(url.toString())
                        .build().send();
            }
        } else {
            new ErrorReporter.ErrorReportBuilder(new Exception())
                    .setMethod("AWSIMAGEHTTP:" + code)
                    .setUrl(url.toString())
                    .build().send();
        }

        return bitmap;
    }

    /**
     * Only one location is tried per call: the files directory when it has more than 1 MB free,
     * else the cache directory on the same test, else nothing. The return value is true even when
     * nothing was written.
     */
    private boolean saveToStorage(String url) {
        if (getAvailableSpace(context.getFilesDir()) > 1) {
            downloadTo(url, context.getFilesDir());
        } else if (getAvailableSpace(context.getCacheDir()) > 1) {
            downloadTo(url, context.getCacheDir());
        }
        return true;
    }

    private Bitmap loadBitmap(String url) {
        return cache.getBitmap(url);
    }

    /**
     * Same steps as downloadHttp; the cast to HttpsURLConnection holds because download only
     * routes https URLs here.
     */
    private Bitmap downloadHttps(URL url) {
        HttpsURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            conn = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReporter.ErrorReportBuilder(e)
                    .setMethod("downloadHttps1")
                    .setUrl(url.toString())
                    .build().send();
            return bitmap;
        }
        int code = 0;
        try {
            code = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReporter.ErrorReportBuilder(e)
                    .setMethod("downloadHttps2")
                    .setUrl(url.toString())
                    .build().send();
        }
        if (code == HttpsURLConnection.HTTP_OK) {

            try {
                bitmap = decodeBitmap(url, conn.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReporter.ErrorReportBuilder(e)
                        .setMethod("downloadHttps3")
                        .setUrl(url.toString())
                        .build().send();
            }
        } else {
            new ErrorReporter.ErrorReportBuilder(new Exception())
                    .setMethod("AWSIMAGEHTTPS:" + code)
                    .setUrl(url.toString())
                    .build().send();
        }
        return bitmap;
    }

    private Bitmap download(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            // Only "https" selects the secure path; every other scheme is handled as plain HTTP.
            if (imageUrl.getProtocol().equals("https")) {
                bitmap = downloadHttps(imageUrl);
            } else {
                bitmap = downloadHttp(imageUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReporter.ErrorReportBuilder(e)
                    .setMethod("download")
                    .setUrl(url)
                    .build().send();
        }
        return bitmap;
    }

    /**
     * Same as storeImage with the flag false.
     */
    public void cacheImage(String url) throws SdkException {
        storeImage(url, false);
    }

    public void downloadTo(String url, File path) {
        try {
            URL fileUrl = new URL(url);
            if (fileUrl.getProtocol().equals("https")) {
                downloadHttpsFile(url, path);
            } else {
                downloadHttpFile(url, path);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReporter.ErrorReportBuilder(e)
                    .setMethod("download")
                    .setUrl(url)
                    .build().send();
        }
    }

    /**
     * On a cache hit nothing is downloaded and the flag is not used; on a miss it is passed on
     * only to putBitmap. A failed decode is reported and then thrown, so callers must handle
     * SdkException.
     */
    public void storeImage(String url, boolean runOfTheMill) throws SdkException {
        Bitmap bitmap = loadBitmap(url);
        if (bitmap == null) {
            bitmap = download(url);
            if (bitmap == null) {
                new ErrorReporter.ErrorReportBuilder(new Exception())
                        .setMethod("downloadAndSaveImage")
                        .setUrl(url)
                        .build().send();
                throw new SdkException(errorMessage);
            }
            cache.putBitmap(bitmap, url, runOfTheMill);
        }
    }

    /**
     * A non-null cached path counts as already stored; otherwise the file is fetched on the
     * calling thread.
     */
    public void cacheFile(String url) {
        if (cachedPath(url) == null) {
            saveToStorage(url);
        }
    }

    public void downloadHttpsFile(String url, File path) {
        try {
            String filename = FileNameHelper.getFileName(url);

            URL fileUrl = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) fileUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            // Files end up at the given directory, then /ads/, then the name FileNameHelper
            // derives from the URL.
            File adsDir = new File(path + "/ads");
            ensureDirectory(adsDir);
            File output = new File(adsDir.getAbsolutePath(), filename);
            if (!output.exists()) {
                output.createNewFile();
            }
            // FileOutputStream truncates any existing file of the same name, so a repeated
            // download overwrites it.
            FileOutputStream fOut = new FileOutputStream(output.getAbsolutePath());

            int code = conn.getResponseCode();
            if (code == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int bufferLength;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fOut.write(buffer, 0, bufferLength);
                }
                inputStream.close();
            } else {
                new ErrorReporter.ErrorReportBuilder(new Exception())
                        .setMethod("AWSVIDEOHTTPS:" + code)
                        .setUrl(fileUrl.toString())
                        .build().send();
            }
            fOut.close();
        } catch (IOException e) {
            // IO failures here are only printed, not sent to ErrorReporter, unlike the image path.
            e.printStackTrace();
        }
    }

    /**
     * A null from the cache is what cacheFile treats as not yet stored.
     */
    public String cachedPath(String url) {
        return cache.getFilePath(url);
    }

    public void downloadHttpFile(String url, File path) {
        try {
            String filename = FileNameHelper.getFileName(url);

            URL fileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            File adsDir = new File(path + "/ads");
            ensureDirectory(adsDir);
            File output = new File(adsDir.getAbsolutePath(), filename);
            if (!output.exists()) {
                output.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(output.getAbsolutePath());

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int bufferLength;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fOut.write(buffer, 0, bufferLength);
                }
                inputStream.close();
            } else {
                new ErrorReporter.ErrorReportBuilder(new Exception())
                        .setMethod("AWSVIDEOHTTP:" + code)
                        .setUrl(fileUrl.toString())
                        .build().send();
            }
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap(String url) {
        return loadBitmap(url);
    }

    /**
     * doInBackground runs loadPage off the main thread, and onPostExecute delivers its string on
     * the main thread through onResult.
     */
    public static class PageDownloadTask extends AsyncTask {
        public PageCallback listener;
        public String url;

        public PageDownloadTask(String url, PageCallback listener) {
            this.listener = listener;
            this.url = url;
        }

        protected String loadPage(Void... params) {
            URL pageUrl = null;
            try {
                pageUrl = new URL(url);
                if (pageUrl.getProtocol().equals("https")) {
                    return readStream(openHttpsStream(pageUrl));
                } else {
                    return readStream(openHttpStream(pageUrl));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                new ErrorReporter.ErrorReportBuilder(e)
                        .setMethod("downloadPageMalformed")
                        .setUrl(url)
                        .build().send();
            } catch (IOException e) {
                e.printStackTrace();
                // pageUrl is already set here, because an IOException can only come from opening or
                // reading the stream, which happens after the URL is parsed.
                new ErrorReporter.ErrorReportBuilder(e)
                        .setMethod("downloadPageIOException")
                        .setUrl(pageUrl.toString())
                        .build().send();
            }
            // Every failure ends here, so the callback receives "" rather than null, the same as
            // for an empty page.
            return "";
        }

        protected void onResult(String result) {
            super.onPostExecute(result);
            // The callback is skipped for a cancelled task, so listeners must not wait on it after
            // cancel.
            if (!isCancelled()) {
                listener.onLoaded(result);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String) o);
        }

        public interface PageCallback {
            void onLoaded(String result);
        }
    }
}
