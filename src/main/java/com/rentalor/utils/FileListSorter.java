package com.rentalor.utils;

import android.app.Activity;

import com.rentalor.models.FileListEntry;

import java.util.Comparator;

/**
 * Directories sort first by name ignoring case, then files by ascending size; the SortField enum
 * and the activity are not used in comparison.
 */
public class FileListSorter implements Comparator<FileListEntry> {
    public enum SortField {
        NAME, MTIME, SIZE
    }

    private Activity mContext;
    public FileListSorter(Activity context) {
        mContext = context;
    }

    @Override
    public int compare(FileListEntry file1, FileListEntry file2) {

        if (file1.getPath().isDirectory() && file2.getPath().isDirectory()) {
             // thu muc len dau va sap xep theo abc
            return file1.getName().compareToIgnoreCase(file2.getName());
        } else if (file1.getPath().isDirectory() && file2.getPath().isFile()) { // thu muc len dau
            return -1;
        } else if (file1.getPath().isFile() && file2.getPath().isDirectory()) { // thu muc len dau
            return 1;
        } else if (file1.getPath().isFile() && file2.getPath().isFile()) {

            // file nho hon de truoc
            if(file1.getSize()>file2.getSize()) return 1;
            if(file1.getSize()<file2.getSize()) return -1;
            return 0;
        } else{
            return 0;
        }
    }

}
