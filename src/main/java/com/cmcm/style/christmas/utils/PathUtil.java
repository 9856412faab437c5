/*
 * Ensures a single trailing platform separator; an empty path gives just the separator, and a null
 * path throws.
 */
package com.cmcm.style.christmas.utils;

import java.io.File;

public class PathUtil {

    /**
     * The path with one trailing separator: "a/b" and "a/b/" both give "a/b/".
     */
    public static String pathAddBackslash(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
