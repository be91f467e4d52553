/*
 * Holds the card root as a static DocumentFile and deletes paths beneath it. For each path, remove
 * strips StorageViewer.sdcardPath, splits the rest into folder names, stores them with the final
 * depth in the static fields, and walks from mExtRootCard. mExtRootCard must be set before remove
 * runs. The callback fires after each path.
 */
package com.rentalor.utils;

import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.rentalor.calback.OnTaskCompleted;
import com.rentalor.views.StorageViewer;

import java.util.ArrayList;

public class StorageProvider {
    /**
     * Card root that every walk starts from, at depth 0.
     */
    public static DocumentFile mExtRootCard;
    public static int sizePath = 0;
    public static String[] pathSegments;
    public static String rootPath;

    public static void remove(ArrayList<String> paths,OnTaskCompleted onTaskCompleted ){
        for (int i = 0; i < paths.size();i++ ){
            String s = paths.get(i);
            Log.e("TEST PATH",s);
            s = s.replace(StorageViewer.sdcardPath,"");
            Log.e("TEST PATH",s);
            String[] ss = s.split("/");
            // For "/A/b.txt" the segments are ["", "A", "b.txt"], so the target sits at depth 2.
            sizePath = ss.length - 1;
            pathSegments = ss;
            Log.e("TEST PATH",ss.length + " lengh");
            travelsalToDelete(ss[ss.length - 1],0,mExtRootCard);
            onTaskCompleted.onTaskCompleted();
        }


    }
    // Walks the folders named by pathSegments down to depth sizePath and deletes the entry there
    // with the given name
    public static void travelsalToDelete(String name, int size, DocumentFile root) {
        if (size == sizePath) {
            if (root.getName() != null && root.getName().equals(name)) {
                Log.e("URI", root.getUri().toString());
                root.delete();
            }
        } else {
            // Only children whose name matches the next segment are entered, so one branch is
            // followed per level.
            DocumentFile files[] = root.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (pathSegments[size + 1].equals(files[i].getName()))
                    travelsalToDelete(name, size + 1, files[i]);
            }
        }
    }
}
