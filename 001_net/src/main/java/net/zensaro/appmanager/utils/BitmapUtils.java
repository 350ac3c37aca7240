/*
 * Loads images from disk scaled to at most 1000 pixels per side, wraps bitmaps as drawables, and
 * writes feedback images as JPEG files under the directory BackupHelper reports. All paths are
 * built by appending strings to that directory, so callers pass relative names.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.ixvitro.appkiller.BackupHelper;

public class BitmapUtils {

    public static Drawable toDrawable(Bitmap bm) {
        return new BitmapDrawable(bm);
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a power-of-two sample size. The
     * file is reopened because the first stream has already been read through.
     */
    public static Bitmap loadSampledBitmap(String file) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(file)));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, opts);
        bis.close();

        int idx;
        // Finds the smallest shift that brings both sides to 1000 or less. For a 3000x2000 image,
        // the shifts give 1500 at 1 and 750x500 at 2, so idx stops at 2 and inSampleSize is 4.
        for(idx = 0; opts.outWidth >> idx > 1000 || opts.outHeight >> idx > 1000; ++idx) {
            ;
        }

        bis = new BufferedInputStream(new FileInputStream(new File(file)));
        opts.inSampleSize = (int)Math.pow(2.0D, idx);
        opts.inJustDecodeBounds = false;
        // Can return null when the data cannot be decoded; the IOException covers only opening and
        // closing the file.
        Bitmap bitmap = BitmapFactory.decodeStream(bis, null, opts);
        bis.close();
        return bitmap;
    }

    /**
     * Returns the full path of the written JPEG at quality 90, or an empty string if any exception
     * occurs, since all exceptions are swallowed. An existing file with the same name is deleted
     * first, so reusing a name overwrites it.
     */
    public static String saveFeedbackImage(Context context, Bitmap bm, String path) {
        String filePath = "";

        try {
            if(!fileExists(context, "")) {
                getFileInDir(context, "");
            }

                // The feedback/ subdirectory is not created here; if it is missing,
                // FileOutputStream throws and the method returns an empty string.
                File file = new File(BackupHelper.getBackupDir(context) + "feedback/", path + ".JPEG");
                if(file.exists()) {
                    file.delete();
                }

                FileOutputStream out = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                filePath = BackupHelper.getBackupDir(context) + "feedback/" + path + ".JPEG";
        } catch (Exception ex) {
            ;
        }

        return filePath;
    }

    /**
     * Only builds the File for path inside the backup directory; nothing on disk is created or
     * checked.
     */
    public static File getFileInDir(Context context, String path) {
        File dir = new File(BackupHelper.getBackupDir(context) + path);
        if(Environment.getExternalStorageState().equals("mounted")) {
        }

        return dir;
    }

    /**
     * True when anything, file or directory, exists at that path inside the backup directory.
     */
    public static boolean fileExists(Context context, String path) {
        File file = new File(BackupHelper.getBackupDir(context) + path);
        file.isFile();
        return file.exists();
    }

}
