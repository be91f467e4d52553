package com.rentalor.models;

import java.io.File;

/**
 * One file or folder of a listing.
 */
public class FileListEntry {
    private final File path;

    public FileListEntry(File path) {
        this.path = path;
    }

    public File getPath() {
        return path;
    }

    public String getName() {
        return path.getName();
    }

    public long getSize() {
        return path.length();
    }
}
