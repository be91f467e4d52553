/*
 * Deletes (type 0) or copies (type 1) a list of paths in the background behind a spinner dialog,
 * which is shown in onPreExecute and dismissed in onPostExecute. A delete turns each path into
 * folder names relative to StorageViewer.sdcardPath and walks the DocumentFile tree from
 * StorageProvider.mExtRootCard, entering only the folder named at each depth. A copy uses the
 * static destination, so setDestination must run before execute. In view mode 1 it resolves the
 * destination as a DocumentFile and copies through the content resolver; otherwise it copies with
 * plain File streams. onTaskCompleted fires on the worker thread once per path.
 */
package com.rentalor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.rentalor.calback.OnTaskCompleted;
import com.rentalor.views.StorageViewer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContentProviderAsynTask extends AsyncTask<ArrayList<String>, Void, Void> {
    ArrayList<String> mPaths;
    /**
     * Static, so the destination set by setDestination is shared by every instance until it is set
     * again.
     */
    static File destinationFile;
    static String destination;
    ProgressDialog progressDialog;
    OnTaskCompleted onTaskCompleted;
    int TYPE_OP;
    /**
     * Depth of the last path segment; the walks stop comparing names at this depth.
     */
    public static int sizePath = 0;
    /**
     * The path's folders below the card root; the walks only enter the folder named at each depth.
     */
    String[] pathSegments;
    public static String rootPath;

    /**
     * Static context, used to reach the content resolver when writing into a DocumentFile.
     */
    static Context mContext;
    /**
     * Buffer size
     */
    int BUFFER = 2048;
    /**
     * Target folder for the card copy, filled by travelsalToGetFile or set to the card root; it
     * keeps its previous value, initially null, if the walk finds no match.
     */
    public DocumentFile destinationDocFile;
    public ContentProviderAsynTask(Context context,ArrayList<String> paths,OnTaskCompleted onTaskCompleted,int TYPE){
        mPaths = paths;
        this.onTaskCompleted = onTaskCompleted;
        mContext = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Only 0 and 1 have work in doInBackground; any other type shows the copy title and does
        // nothing.
        if (TYPE == 0) {
            progressDialog.setTitle("Deleting ...");
        } else {
            progressDialog.setTitle("Copying ...");
        }

        progressDialog.setIndeterminate(false);
        TYPE_OP = TYPE;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
    }
    public static void setDestination(String des){
	destination = des;
	destinationFile = new File(destination);
	}
    @Override
    protected Void doInBackground(ArrayList<String>... params) {
        switch (TYPE_OP) {
            case 0:
                // delete
                for (int i = 0; i < mPaths.size(); i++) {
                    String s = mPaths.get(i);
                    // For example, sdcardPath + "/A/b.txt" becomes "/A/b.txt" and splits to ["",
                    // "A", "b.txt"], so sizePath is 2. The walk starts at depth 0 on the card
                    // root, enters "A" at depth 1 and deletes "b.txt" at depth 2. The empty first
                    // segment is never compared.
                    String[] ss = s.replace(StorageViewer.sdcardPath, "").split("/");
                    sizePath = ss.length - 1;
                    pathSegments = ss;
                    travelsalToDelete(ss[ss.length - 1], 0,StorageProvider.mExtRootCard);
                    onTaskCompleted.onTaskCompleted();
                }
                break;
            case 1:
                //copy/cut
                for (int i = 0; i < mPaths.size(); i++) {
                    String s = mPaths.get(i);
                    // The segments come from the destination, not from the copied path, so every
                    // iteration computes the same walk.
                    String[] ss = destination.replace(StorageViewer.sdcardPath, "").split("/");
                    sizePath = ss.length - 1;
                    pathSegments = ss;
                    if(StorageViewer.VIEW_MODE==1) {
                        // When the destination is the card root itself there is nothing to walk,
                        // and the root DocumentFile is used directly.
                        if(!destination.equals(StorageViewer.sdcardPath)) {
                            travelsalToGetFile(ss[ss.length - 1], 0, StorageProvider.mExtRootCard);
                        }else {
                            destinationDocFile = StorageProvider.mExtRootCard;                            }
                        // With a null destinationDocFile, copyToDirectorySDCard matches neither
                        // branch and returns 0.
                        copyToDirectorySDCard(mPaths.get(i),destinationDocFile);
                        }
                    else {
                        Log.e("???", "copy the nho trong");
                        copyToDirectory(mPaths.get(i), destination);
                    }
                     onTaskCompleted.onTaskCompleted();
                }
                break;
        }
        return null;
    }


    public void travelsalToDelete(String name, int size, DocumentFile root) {
        // Depth counts from 0 at the given root; only nodes exactly at sizePath are compared by
        // name, and only the folders on the path are entered.
        if (size == sizePath) {
            if (root.getName() != null && root.getName().equals(name)) {
                root.delete();
            }
        } else {
            // At depth sizePath the name being looked for is also pathSegments[sizePath], so the
            // final name check repeats the match made when entering that child.
            DocumentFile files[] = root.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (pathSegments[size + 1].equals(files[i].getName()))
                    travelsalToDelete(name, size + 1, files[i]);
            }
        }
    }
    /**
     * Same walk as the delete, but it records the matching directory in destinationDocFile.
     */
    public void travelsalToGetFile(String name, int size, DocumentFile root) {
        if (size == sizePath) {
            if (root.getName() != null && root.getName().equals(name)) {
                Log.e("ROOT", "DIR" + root.getName());
                destinationDocFile = root;
            }
        } else {
            // A null root makes this walk return without a match, leaving destinationDocFile
            // unchanged.
            if (root != null) {
                DocumentFile files[] = root.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (pathSegments[size + 1].equals(files[i].getName()))
                        travelsalToGetFile(name, size + 1, files[i]);
                }
            }
        }
    }
    /**
     * Copies a file or directory tree from the file system into a DocumentFile directory; returns
     * -1 when a file can't be created, opened or copied or mkdir fails, otherwise 0.
     */
    public int copyToDirectorySDCard(String old,DocumentFile file_new){
        File old_file=new File(old);
        byte[] data = new byte[BUFFER];
        if(old_file.isFile() && file_new!= null && file_new.canWrite()){
            // Keeps the leading slash: "/x/y.txt" gives "/y.txt", whose split index 1 is "y.txt".
            // The path is expected to contain a '/'.
            String file_name = old.substring(old.lastIndexOf("/"),old.length());
            // Creates the target with a wildcard MIME type under the source's own name; a null
            // result means the provider refused.
            DocumentFile dummy = file_new.createFile("*/*",file_name.split("/")[1]);
            if(dummy == null)
                return -1;

            Log.e("Write",""+old_file.getAbsolutePath());

            try
            {
                // Opens the new document for writing through the content resolver and writes raw
                // bytes to its file descriptor.
                ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(dummy.getUri(), "w");
                FileOutputStream o_stream = new FileOutputStream(pfd.getFileDescriptor());
                BufferedInputStream i_stream = new BufferedInputStream(new FileInputStream(old_file));
                int count;
                Log.e("Write",""+old_file.getAbsolutePath());
                while ((count = i_stream.read(data, 0, BUFFER)) != -1)
                {
                    Log.e("Write",""+data.length);
                    o_stream.write(data, 0, count);
                }
                pfd.close();
                o_stream.close();
                i_stream.close();
            }
            catch(FileNotFoundException e1)
            {
                Log.e("FileNotFound",e1.getMessage());
                return -1;
            }
            catch(IOException e1)
            {
                Log.e("IOException",e1.getLocalizedMessage());
                return -1;
            }
        }
        else if(old_file.isDirectory() && file_new!= null && file_new.canWrite()){

            String files[] = old_file.list();
            String file_name = old.substring(old.lastIndexOf("/"),old.length());
            String fs[] = file_name.split("/");
            int len = files.length;

            // Creates the matching folder inside the target, then copies each child into it. The
            // children's return codes are ignored, so only a failure at this level returns -1.
            DocumentFile d=file_new.createDirectory(fs[1]);
            if(d == null)
                return -1;

            for(int i=0;i<len;i++)
                copyToDirectorySDCard(old+"/"+files[i],d);

        }
        return 0;
    }
    public int copyToDirectory(String old,String newDir)
    {
        Log.e("CPY",old+" "+newDir);
        File old_file=new File(old);
        File temp_dir = new File(newDir);
        byte[] data = new byte[BUFFER];
        // A single file is copied only into an existing, writable directory.
        if(old_file.isFile() && temp_dir.isDirectory() && temp_dir.canWrite()){
            String file_name = old.substring(old.lastIndexOf("/"),old.length());
            // file_name starts with '/', so "/d" and "/x/y.txt" join to "/d/y.txt".
            File cp_file = new File(newDir+file_name);
            try
            {
                BufferedOutputStream o_stream = new BufferedOutputStream(new FileOutputStream(cp_file));

                BufferedInputStream i_stream = new BufferedInputStream(new FileInputStream(old_file));
                int count;

                while ((count = i_stream.read(data, 0, BUFFER)) != -1)
                {
                    o_stream.write(data, 0, count);
                }
                // Flushes the buffered output before the streams close so the last partial buffer
                // is written.
                o_stream.flush();
                i_stream.close();
                o_stream.close();
            }
            catch(FileNotFoundException e1)
            {
                Log.e("FileNotFoundException",e1.getMessage());
                return -1;
            }
            catch(IOException e1)
            {
                Log.e("IOException",e1.getMessage());
                return -1;
            }

        }
        //Explore the directory source directory to be copied.
        else if (old_file.isDirectory() && temp_dir.isDirectory() && temp_dir.canWrite())
        {
            String files[] = old_file.list();

            String dir = newDir+old.substring(old.lastIndexOf("/"),old.length());

            int len = files.length;

            File cp_dir = new File(dir);


            // mkdir fails when the folder already exists, so copying a directory onto an existing
            // one of the same name returns -1 and copies nothing.
            boolean suc = cp_dir.mkdir();
            if(!suc)
                return -1;

            for(int i=0;i<len;i++)
                copyToDirectory(old+"/"+files[i],dir);

        }
        else if(!temp_dir.canWrite()) return -1;


        return 0;
    }

}
