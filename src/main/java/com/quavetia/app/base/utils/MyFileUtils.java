/*
 * Small blocking file helpers on java.io: whole-file write and read, an MD5 hex digest streamed in
 * 8 KB chunks, and recursive size and delete over a directory tree. Each method works on its own
 * and none keeps state.
 */
package com.quavetia.app.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyFileUtils {

    /**
     * Creates or overwrites the file with data.
     */
    public static void writeLittleFile(String path, byte[] data) throws IOException {
        // Passing false for append truncates any existing content before the write.
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            out.write(data);
            out.flush();
        }
    }

    /**
     * Reads a small file whole.
     */
    public static byte[] littleFile(String path) throws IOException {
        File file = new File(path);
        // length() is 0 for a missing file, so the buffer is empty and the FileInputStream below
        // then throws FileNotFoundException.
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("file too large: " + path);
        }
        byte[] data = new byte[(int) length];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                // read may return fewer bytes than asked, so the loop keeps filling from offset; a
                // file that shrank after length() was taken ends early and is reported as an
                // error.
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    throw new IOException("unexpected end of " + path);
                }
                offset += read;
            }
        }
        return data;
    }

    /**
     * Lower-case hex MD5 of the file content, or null if it cannot be read.
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xFF stops negative bytes from sign-extending, so each byte gives exactly
                // two digits, e.g. (byte) -1 gives "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Total size of a file or of everything under a directory; 0 for null or missing.
     */
    public static long storageSizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        // listFiles returns null when a directory cannot be listed; such a directory adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += storageSizeOf(child);
            }
        }
        return total;
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory; its
        // boolean result is ignored, so failures stay silent.
        file.delete();
    }
}
