/*
 * Only a holder for the two sizes that Commons.getDeviceStorageSpace fills.
 */
package com.cmcm.style.christmas.utils;

public class StorageUtil {

    /**
     * Sizes in bytes.
     */
    public static class StorageSpace {
        public long availableSize;
        public long totalSize;
    }
}
