/*
 * Static helpers for copying streams, reading file extensions, hashing with MD5, zipping,
 * unzipping and deleting directories recursively. Helpers that open their own streams release them
 * in finally blocks, mostly through closeQuietly, which logs and swallows close errors. copyFile
 * reuses the copyStream loop, and both MD5 helpers render their digests through toHex.
 */
package com.melsavia.stk.personal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Copies until read returns -1 and returns the byte count. Neither stream is flushed or closed
     * here, so the caller owns both.
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        final int bufsize = 4096;
        int totalSize = 0;
        byte[] buffer = new byte[bufsize];
        for (int size; (size = input.read(buffer)) >= 0; ) {
            output.write(buffer, 0, size);
            totalSize += size;
        }
        return totalSize;
    }

    /**
     * A dot that comes before the last separator belongs to a directory, so "/a.b/file" gives ""
     * while "/a/pack.webp" gives "webp". No dot at all, or a trailing one as in "name.", also
     * gives "".
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        int lastDot = fileName.lastIndexOf('.');
        int lastSeparator = fileName.lastIndexOf(File.separator);
        if (lastSeparator > lastDot) lastDot = -1;
        if (lastDot >= 0) extension = fileName.substring(lastDot + 1);
        return extension;
    }

    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte d : data) {
            // Masking turns a negative byte into 0..255, so -1 becomes "ff", and the padding makes
            // 10 become "0a", so each byte always yields two lowercase characters.
            String hex = Integer.toHexString(d & 0xff);
            while (hex.length() < 2) hex = "0" + hex;
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * One digest spans all files in array order, so the result is the MD5 of their concatenated
     * bytes, and an empty array hashes empty input. Returns null if MD5 is unavailable; a file
     * that cannot be opened throws.
     */
    public static String computeMd5(File[] files) throws IOException {
        final int bufsize = 4096;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        for (File file : files) {
            InputStream input = new BufferedInputStream(new FileInputStream(file));
            byte[] bytes = new byte[bufsize];
            int readBytes = 0;
            try {
                while (readBytes != -1) {
                    readBytes = input.read(bytes);
                    if (readBytes > 0) digest.update(bytes, 0, readBytes);
                }
            } finally {
                closeQuietly(input);
            }
        }
        return toHex(digest.digest());
    }

    /**
     * Close errors are logged and dropped, so cleanup in a finally block never replaces an
     * exception that is already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable e) {
            StickerLog.error(e);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(src);
            File parent = dst.getParentFile();
            // Creates missing parent directories so that opening the output does not fail on an
            // absent parent; an existing destination is truncated.
            if (parent != null) parent.mkdirs();
            output = new FileOutputStream(dst);
            copyStream(input, output);
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Throws FileNotFoundException when dir cannot be made a directory. The given stream is closed
     * in every case, files extracted before a failing entry stay on disk, and existing files are
     * overwritten.
     */
    public static void unzip(InputStream input, File dir) throws IOException {
        final int bufsize = 4096;
        dir.mkdirs();
        if (!dir.isDirectory()) throw new FileNotFoundException(dir.getAbsolutePath());
        String dirPath = dir.getCanonicalPath();
        ZipInputStream unzip = new ZipInputStream(new BufferedInputStream(input));
        try {
            ZipEntry zipEntry;
            while ((zipEntry = unzip.getNextEntry()) != null) {
                File file = new File(dir, zipEntry.getName());
                // Reject entries that would be written outside the target directory
                String filePath = file.getCanonicalPath();
                // Appending the separator stops a sibling such as "/out2" from passing as inside
                // "/out". An entry like "../x" canonicalizes outside the target and aborts the
                // whole extraction.
                if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    if (!file.isDirectory()) file.mkdirs();
                } else {
                    File parentDir = file.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory()) parentDir.mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file, false));
                    try {
                        byte[] buffer = new byte[bufsize];
                        int count;
                        while ((count = unzip.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        unzip.closeEntry();
                    } finally {
                        out.flush();
                        out.close();
                    }
                }
            }
        } finally {
            unzip.close();
        }
    }

    /**
     * Entries use only each file's last name segment, so folders are flattened. Two inputs with
     * the same name make putNextEntry throw a duplicate-entry ZipException.
     */
    public static void zip(List<File> files, File zipFile) throws IOException {
        final int bufsize = 4096;
        ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            for (File file : files) {
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    ZipEntry ze = new ZipEntry(file.getName());
                    zout.putNextEntry(ze);
                    byte[] buffer = new byte[bufsize];
                    int count;
                    while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                        zout.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zout.close();
        }
    }

    /**
     * Children are deleted depth-first before their parent. The first failure returns false and
     * leaves the remaining entries in place. A null listing counts as empty, and a missing path
     * returns false.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (null != files) {
                for (File child : files) {
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }

        return dir.delete();
    }

    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException ignored) {
            // An empty string marks MD5 as unavailable, and StickerPack.getOrCreateIdentifier then
            // falls back to a random UUID.
            return "";
        }
    }

}
