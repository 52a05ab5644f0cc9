/*
 * Writes a bitmap as a PNG into the app's own external pictures folder, overwriting any file of
 * the same name. It returns false when external storage is unavailable (the folder is null), when
 * the folder cannot be created, or when writing fails.
 */
package com.solnevik.core.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.solnevik.core.UnionApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Saves the bitmap as name.png in the app's pictures folder; false when it can't be written.
     */
    public static boolean saveBitmap(String name, Bitmap bitmap) {
        File dir = UnionApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect; compress's own result is
            // returned.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("saveBitmap: " + e);
            return false;
        }
    }
}
