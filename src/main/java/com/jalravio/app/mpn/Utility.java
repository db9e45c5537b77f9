/*
 * Static helpers with no shared state: one turns a bitmap into base64 JPEG text, and the other
 * streams one file's bytes into another.
 */
package com.jalravio.app.mpn;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {

    /**
     * The bitmap as a full-quality JPEG, in base64.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail but gives the longest text; the DEFAULT flags insert
        // line breaks into long base64 output.
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Copies source to destination; an existing destination is replaced only when overwrite is
     * true.
     */
    public static void copyFile(File source, File destination, boolean overwrite) throws IOException {
        if (destination.exists() && !overwrite) {
            throw new IOException(destination + " already exists");
        }
        // try-with-resources closes both streams even if a read or a write throws. The destination
        // is opened, and emptied if it already exists, before copying starts.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
