/*
 * File helpers: a recursive copy of a folder tree, and a close that swallows IOException.
 */
package com.drarivik.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the files below one folder into the other, creating it. A missing source copies
     * nothing; a file that fails to copy is skipped.
     */
    public static void copyDirectory(String from, String to) {
        // listFiles gives null for a missing path or a plain file, so both copy nothing.
        File[] files = new File(from).listFiles();
        if (files == null) {
            return;
        }
        new File(to).mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                // Subfolders recurse, and each call creates its own target folder.
                copyDirectory(file.getPath(), target.getPath());
                continue;
            }
            try {
                InputStream in = new FileInputStream(file);
                // FileOutputStream truncates an existing target, so files already there are
                // overwritten.
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 at the end, which ends the loop; an empty file gives an empty
                // copy.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes a stream that may be null or already closed; a failure to close is only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
