/*
 * Copies a picture chosen by content URI into one fixed file in the app's private files directory
 * and tells whether that file exists; both methods resolve the path through getFile, so they agree
 * on it.
 */
package com.zenlaren.lightscreen;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProvider {

    // Copies the picked picture into the app's files as the background image
    public void importFile(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null; turning that into IOException gives callers one failure
        // path.
        if (in == null) {
            throw new IOException("Can't read " + uri);
        }
        // FileOutputStream truncates an existing file, so each import replaces the previous image;
        // both streams close even if copying throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(getFile(context))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    public boolean hasImage(Context context) {
        return getFile(context).exists();
    }

    private File getFile(Context context) {
        return new File(context.getFilesDir(), AppConstants.BACKGROUND_IMAGE_FILENAME);
    }
}
