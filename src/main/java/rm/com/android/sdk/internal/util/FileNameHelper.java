/*
 * Maps a url to a fixed 64-character hex name for its saved file. This gives a valid file name
 * even when the url holds slashes or query parts.
 */
package rm.com.android.sdk.internal.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the file that a downloaded url is saved under: the SHA-256 of the url in hex, the same for
 * one url every time and different for two urls.
 */
public class FileNameHelper {

    public static String getFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(Charset.forName("UTF-8")));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two lower-case hex digits: 10 gives 0a, and a negative byte such
                // as -1 gives ff.
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
