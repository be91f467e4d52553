package com.rentalor.compress;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentalor.calback.OnTaskCompleted;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given files and folders into dir/name.zip; null slots are skipped.
 */
public class ZipAsyncTask extends AsyncTask<File, Void, Void> {
    private final String mName;
    private final File mDir;
    private final OnTaskCompleted mOnTaskCompleted;

    public ZipAsyncTask(String name, File dir, Context context, OnTaskCompleted onTaskCompleted) {
        mName = name;
        mDir = dir;
        mOnTaskCompleted = onTaskCompleted;
    }

    @Override
    protected Void doInBackground(File... files) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(mDir, mName + ".zip")));
            try {
                for (File file : files) {
                    if (file != null) {
                        add(out, file, file.getName());
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("ZIP", "Could not zip into " + mDir, e);
        }
        return null;
    }

    private void add(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mOnTaskCompleted.onTaskCompleted();
    }
}
