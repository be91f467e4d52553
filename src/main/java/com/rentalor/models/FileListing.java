package com.rentalor.models;

import java.util.List;

/**
 * The sorted children of a listed folder.
 */
public class FileListing {
    private final List<FileListEntry> children;

    public FileListing(List<FileListEntry> children) {
        this.children = children;
    }

    public List<FileListEntry> getChildren() {
        return children;
    }
}
