package com.rentalor.models;

/**
 * Free and total size of one storage volume, in bytes.
 */
public class StorageSizeForCycleView {
    public long freeSpace;
    public long totalSize;
}
