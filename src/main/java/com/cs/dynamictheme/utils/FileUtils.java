/*
 * Streams one asset into a file through an 8 KB buffer; both streams close on success or failure,
 * and any IOException is printed and returned as false.
 */
package com.cs.dynamictheme.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies an asset to destPath, replacing what is there.
     *
     * @return whether the whole asset was copied
     */
    public static boolean copyFileFromAsset(Context context, String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int count;
            // Only count bytes are written, since the last read may fill just part of the buffer.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
