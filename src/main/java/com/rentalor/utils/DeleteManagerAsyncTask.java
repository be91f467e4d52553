/*
 * Deletes files and directory trees with a horizontal progress dialog. onPreExecute counts every
 * entry under the given paths to set the dialog's maximum. The background pass deletes
 * depth-first, children before parents, and publishes the running count and each path. When the
 * count reaches the total, it dismisses the dialog and calls onTaskCompleted.
 */
package com.rentalor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.rentalor.calback.OnTaskCompleted;

import java.io.File;
import java.util.ArrayList;

public class DeleteManagerAsyncTask extends AsyncTask<ArrayList<String>,String,Void> {
    ArrayList<String> mPaths;
    ProgressDialog progressDialog;
    int numberFiles = 0;
    TextView tv;
    /**
     * Entries deleted so far, compared against numberFiles to detect the end.
     */
    int count;
    OnTaskCompleted onTaskCompleted;
    public DeleteManagerAsyncTask(Context context,ArrayList<String> paths,OnTaskCompleted onTaskCompleted){
        mPaths = paths;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Deleting");
        // set dialog message
        progressDialog.setMessage("Deleting ...");
        tv = new TextView(context);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        count = 0;
        this.onTaskCompleted = onTaskCompleted;
        progressDialog.setIndeterminate(false);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The counting runs on the UI thread before the background work starts.
        for (int i = 0;i<mPaths.size();i++){
            calculateFiles(new File(mPaths.get(i)));
        }
        progressDialog.setMax(numberFiles);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(ArrayList<String>... params) {
        Log.e("NUMBER",numberFiles+" ");
        for (int i =0; i<mPaths.size();i++){
            deleteRecursive(new File(mPaths.get(i)));
        }
        return null;
    }


    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] is count modulo numberFiles, so with 5 entries the progress reads 1, 2, 3, 4
        // and then 0 on the last one.
        int percent = Integer.parseInt(values[0]);
        progressDialog.setProgress(percent);
        progressDialog.setMessage("Deleting " + values[1]);
        if (progressDialog.getProgress() == progressDialog.getMax()) {
            progressDialog.dismiss();
        }
    }

    void deleteRecursive(File fileOrDirectory) {
        // listFiles is null for a file and for a directory that can't be listed; either counts
        // as one entry.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        count++;


        // numberFiles is at least 1 here, because this method only runs for a listed path, which
        // was counted.
        publishProgress("" + count%numberFiles,fileOrDirectory.getAbsolutePath());

        // Children were removed first, so a directory is empty when its own delete runs.
        fileOrDirectory.delete();

        if (count == numberFiles) {
            progressDialog.dismiss();
            onTaskCompleted.onTaskCompleted();
        }
    }

    void calculateFiles(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                calculateFiles(child);
            }
        }
        // Each entry counts itself after its children, matching the count++ in deleteRecursive, so
        // both totals agree when the tree doesn't change in between.
        numberFiles++;
    }
}
