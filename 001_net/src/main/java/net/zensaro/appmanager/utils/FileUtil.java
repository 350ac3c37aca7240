/*
 * File helpers for zipping, copying, recursive deletion and appending to a JSON array file, built
 * on shared stream copying and UTF-8 text reading and writing. Failures are logged and reported as
 * false or skipped rather than thrown; copyStream is the exception and passes IOException on.
 * mkdirs, copyFile and deleteDirectory are instance methods that need a FileUtil object, while the
 * rest are static.
 */
package net.zensaro.appmanager.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class FileUtil {

    /**
     * One process-wide lock serializes every appendJsonArray call, whatever the file.
     */
    private static final Object JSON_LOCK = new Object();

    /**
     * Zips the files, each under its own name, into target. Returns false if any step fails.
     */
    public static boolean zipFiles(File[] files, File target) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(target));
            for (File file : files) {
                // Only the file name is kept, so two inputs with the same name make putNextEntry
                // throw a ZipException and the method return false.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copyStream(in, zos);
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
            // Closing inside the try sends a failure while finishing the zip to the catch, so the
            // method returns false. Clearing zos stops the finally block from closing it again.
            zos.close();
            zos = null;
            return true;
        } catch (IOException e) {
            Logger.logException("FileUtil", e);
            return false;
        } finally {
            closeQuietly(zos);
        }
    }

    /**
     * Adds the entries to the JSON array stored in file, creating it when missing or unreadable.
     * Writers on all threads go through one lock, so no entry is lost.
     */
    public static void appendJsonArray(Context context, File file, JSONArray entries) {
        synchronized (JSON_LOCK) {
            JSONArray all = new JSONArray();
            if (file.exists()) {
                try {
                    // Unparsable content is logged and replaced by an empty array, so the old
                    // entries are dropped on the next write.
                    all = new JSONArray(readText(file));
                } catch (Exception e) {
                    Logger.logException("FileUtil", e);
                }
            }
            try {
                for (int i = 0; i < entries.length(); i++) {
                    // Entries go at the end in their given order, and duplicates are not checked.
                    all.put(entries.get(i));
                }
                // The whole array is rewritten each time; e.g. a file with 3 entries plus 2 new
                // ones becomes a 5-entry file.
                writeText(file, all.toString());
            } catch (JSONException e) {
                Logger.logException("FileUtil", e);
            } catch (IOException e) {
                Logger.logException("FileUtil", e);
            }
        }
    }

    /**
     * True when dir exists as a directory afterwards.
     */
    public boolean mkdirs(File dir) {
        // An existing directory counts as success, whereas File.mkdirs alone would return false
        // for it.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // The destination's folders are created first; the result is ignored, and a real
            // failure shows up as the FileOutputStream error.
            mkdirs(dest.getParentFile());
            out = new FileOutputStream(dest);
            copyStream(in, out);
            // out is closed and cleared inside the try, so a close error returns false and the
            // finally block does not close it twice.
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            Logger.logException("FileUtil", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Deletes dir with everything under it; true when nothing is left.
     */
    public boolean deleteDirectory(File dir) {
        // listFiles is null for a plain file or an unreadable directory; in that case only
        // dir.delete below runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Recursion handles nested folders. Single deletions are not checked here;
                    // only the final result reflects them.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // A directory that was already gone still reports true.
        return dir.delete() || !dir.exists();
    }

    /**
     * Copies what is left of in to out; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at end of stream; partial reads are written by their count.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file's current length. The loop stops when the buffer
            // is full or the stream ends early, and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int count;
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
            return new String(data, 0, offset, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeText(File file, String text) throws IOException {
        // The file is truncated and replaced, not appended to.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close errors are ignored because the caller's result is already decided.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
