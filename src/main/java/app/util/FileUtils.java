/*
 * Wraps java.io file handling so that most failures come back as booleans or null instead of
 * exceptions. It covers building paths, checking, creating and deleting files and directories, and
 * reading or writing whole text files. writeText relies on createFile, which relies on makeDirs
 * for the parent directories. The path-string variants wrap their File counterparts. Streams are
 * closed through closeQuietly, and failures are logged or printed.
 */
package app.util;

import app.sdk.util.Logger;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Appends each part after the platform separator, e.g. base "a" with "b" and "c" gives "a/b/c"
     * where the separator is '/'; a null parts array returns base alone.
     */
    public static String joinPath(String base, String... joined) {
        StringBuilder sb = new StringBuilder(base);
        if (joined != null) {
            for (String path : joined) {
                sb.append(File.separator).append(path);
            }
        }
        return sb.toString();
    }

    /**
     * Needs read permission as well as existence.
     */
    public static boolean exists(String path) {
        return isReadable(new File(path));
    }

    public static boolean isReadable(File file) {
        return file != null && file.exists() && file.canRead();
    }

    public static boolean createFile(File file) {
        if (file != null) {
            // An existing path counts as success; otherwise the parent directories are made first,
            // because createNewFile fails when they are missing.
            if (file.exists()) {
                return true;
            } else if (makeDirs(file.getParentFile())) {
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logWtf("Read file error: %s", e.getMessage());
                }
            }
        }
        return false;
    }

    public static boolean makeDirsIn(File dir, String... joined) {
        return makeDirsJoined(dir.getAbsolutePath(), joined);
    }

    public static boolean makeDirsJoined(String base, String... joined) {
        return makeDirsPath(joinPath(base, joined));
    }

    public static boolean makeDirs(File dir) {
        if (dir != null) {
            // An existing path returns true at once; mkdirs also creates any missing parents and
            // returns false when it creates nothing.
            if (dir.exists()) {
                return true;
            } else {
                return dir.mkdirs();
            }
        }
        return false;
    }

    public static boolean makeDirsPath(String path) {
        // A null or empty path gives false before any File is built.
        return !TextUtils.isEmpty(path) && makeDirs(new File(path));
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // File.delete removes only files and empty directories, and its result is logged, not
            // returned.
            boolean result = file.delete();
            Logger.logWtf("Delete file '%s' success? %s", file.getAbsoluteFile(), result);
        }
    }

    public static void deletePath(String path) {
        deleteFile(new File(path));
    }

    public static String readText(File fileToRead) {
        // A null or missing file gives null, while an open or read error still returns the bytes
        // gathered before it, which may be an empty string.
        if (fileToRead != null && fileToRead.exists()) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            InputStream in = null;
            try {
                byte[] buffer = new byte[8 * 1024];
                in = new FileInputStream(fileToRead);
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // The bytes are decoded once at the end with the platform charset, so a
                    // multi-byte character split at an 8 KB boundary stays whole.
                    result.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
            }
            return result.toString();
        }

        return null;
    }

    public static String readTextPath(String path) {
        return readText(new File(path));
    }

    public static boolean writeText(File fileToWrite, String content) {
        // createFile makes any missing parent directories so the writer below can open the path;
        // FileWriter then truncates existing content and encodes with the platform default
        // charset.
        if (!createFile(fileToWrite)) {
            return false;
        }

        boolean result = false;
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(fileToWrite));
            writer.write(content);
            writer.flush();
            result = true;
        } catch (FileNotFoundException e) {
            // FileNotFoundException extends IOException, so its catch has to come first;
            // FileWriter throws it when the path cannot be opened for writing.
            Logger.logWtf("File '%s' to write not found", fileToWrite.getAbsoluteFile());
        } catch (IOException e) {
            Logger.logWtf("Read file error: %s", e.getMessage());
        } finally {
            // The buffer is flushed above, so a failure while writing it gives false.
            closeQuietly(writer);
        }

        return result;
    }

    public static boolean writeTextPath(String path, String content) {
        return writeText(new File(path), content);
    }

    public static void closeQuietly(Closeable resource) {
        try {
            // Null is skipped and every Throwable from close is swallowed, so this can run in
            // finally blocks without replacing the earlier outcome.
            if (null != resource) {
                resource.close();
            }
        } catch (Throwable ignored) {
        }
    }
}
