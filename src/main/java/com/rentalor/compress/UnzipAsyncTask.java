package com.rentalor.compress;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.rentalor.calback.OnTaskCompleted;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts an archive's files and folders into a folder.
 */
public class UnzipAsyncTask extends AsyncTask<File, Void, Void> {
    private final File mDir;
    private final OnTaskCompleted mOnTaskCompleted;

    public UnzipAsyncTask(Activity activity, File dir, OnTaskCompleted onTaskCompleted) {
        mDir = dir;
        mOnTaskCompleted = onTaskCompleted;
    }

    @Override
    protected Void doInBackground(File... files) {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(files[0]));
            try {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    File target = new File(mDir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("UNZIP", "Could not extract " + files[0], e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mOnTaskCompleted.onTaskCompleted();
    }
}
