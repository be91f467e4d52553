package com.rentalor.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.rentalor.models.FileListEntry;
import com.rentalor.models.FileListing;
import com.rentalor.views.StorageViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists a folder in the background, sorted by FileListSorter, and hands it to the viewer.
 */
public class Finder extends AsyncTask<File, Void, FileListing> {
    private final StorageViewer mViewer;
    private File mDir;

    public Finder(StorageViewer viewer) {
        mViewer = viewer;
    }

    @Override
    protected FileListing doInBackground(File... params) {
        mDir = params[0];
        List<FileListEntry> children = new ArrayList<FileListEntry>();
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                children.add(new FileListEntry(file));
            }
        }
        Collections.sort(children, new FileListSorter((Activity) mViewer.getContext()));
        return new FileListing(children);
    }

    @Override
    protected void onPostExecute(FileListing listing) {
        mViewer.setCurrentDirAndChilren(mDir, listing);
    }
}
