/*
 * Copies bytes from a URL or from a file into a file through one shared buffered loop. Any
 * IOException, whether from opening, reading or writing, becomes a false return, so callers only
 * check a boolean.
 */
package com.android.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Image {

    /**
     * Fetches url into file; returns false when the fetch or the write fails.
     */
    public static boolean downloadFile(String url, File file) {
        try {
            copy(new URL(url).openStream(), new FileOutputStream(file));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The FileOutputStream creates to, or truncates it if it already exists, before any byte is
     * read from from.
     */
    public static boolean copyImage(File from, File to) {
        try {
            copy(new FileInputStream(from), new FileOutputStream(to));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads into an 8192-byte buffer until read returns -1 and writes only the count actually
     * read, so a short final chunk is not padded. Both streams are closed in the finally block
     * after the loop ends or throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
