/*
 * Static helpers for the file browser: unit conversion for layout sizes, file type checks by name,
 * icon choice, deletion, a short info line per entry and per-entry directory sizes. The type
 * checks take the text after the last dot of the absolute path and compare it case-insensitively.
 * getIcon builds on isProtected, isSdCard, isMusic and isVideo, and prepareMeta on isProtected.
 * getDirSizes runs the system du tool and parses its output.
 */
package com.rentalor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.rentalor.filemanager.R;
import com.rentalor.models.FileListEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class Utils
{
    /**
     * Tag for the log entries written by getDirSizes.
     */
    private static final String TAG = Utils.class.getName();

    /**
     * The added 0.5 rounds to nearest when the caller casts to int: density 1.5 and 11 dp give
     * 16.5 + 0.5 = 17.0.
     */
    public static float dp2px(Resources resources, float dp)
    {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font scale; no rounding offset is added here.
     */
    public static float sp2px(Resources resources, float sp)
    {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }



    /**
     * Example: "/x/Photo.JPG" ends in "JPG", which lowercases to "jpg" and matches; a name without
     * a dot compares the text after the last dot in the path.
     */
    public static boolean isPicture(File file) {
        String[] s = file.getAbsolutePath().split("\\.");
        if (s.length > 0) {
            String extension = s[s.length - 1];
            if (extension.toLowerCase().equals("jpg") || extension.toLowerCase().equals("jpeg") || extension.toLowerCase().equals("bmp") || extension.toLowerCase().equals("png"))
                return true;
        }
        return false;

    }

    /**
     * "raw" also matches isVideo, so a .raw file passes both checks.
     */
    public static boolean isMusic(File file) {
        String[] s = file.getAbsolutePath().split("\\.");
        if (s.length > 0) {
            String extension = s[s.length - 1];
            if (extension.toLowerCase().equals("mp3") || extension.toLowerCase().equals("wav") || extension.toLowerCase().equals("ogg") || extension.toLowerCase().equals("raw") || extension.toLowerCase().equals("wma") || extension.toLowerCase().equals("mpc"))
                return true;
        }
        return false;
    }

    public static boolean isVideo(File file) {
        String[] s = file.getAbsolutePath().split("\\.");
        if (s.length > 0) {
            String extension = s[s.length - 1];
            if (extension.toLowerCase().equals("mp4") || extension.toLowerCase().equals("flv") || extension.toLowerCase().equals("mkv") || extension.toLowerCase().equals("raw") || extension.toLowerCase().equals("webm") || extension.toLowerCase().equals("wmv") || extension.toLowerCase().equals("avi"))
                return true;
        }
        return false;
    }

    /**
     * Case-insensitive, unlike isUnzippable: "A.ZIP" passes here but not there.
     */
    public static boolean isZip(File file) {
        String[] s = file.getAbsolutePath().split("\\.");
        if (s.length > 0) {
            String extension = s[s.length - 1];
            if (extension.toLowerCase().equals("zip"))
                return true;
        }
        return false;
    }


    /**
     * True only when the path is neither readable nor writable; either one alone is not enough.
     */
    public static boolean isProtected(File path) {
        return  !path.canRead() && !path.canWrite();
    }

    public static boolean isUnzippable(File path) {
        return path.isFile() && path.canRead() && path.getName().endsWith(".zip");
    }

    /**
     * Compares the plain absolute path, so only the exact string "/" counts.
     */
    public static boolean isRoot(File dir) {
        return dir.getAbsolutePath().equals("/");
    }

    /**
     * Canonical paths resolve links, so an alias of the external storage directory also matches;
     * an IOException gives false.
     */
    static public boolean isSdCard(File file) {
        boolean result = false;
        try {
            result = file.getCanonicalPath().equals(Environment.getExternalStorageDirectory().getCanonicalPath());
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Directories always get the folder icon. For files the checks run in order: protected, then
     * case-sensitive suffixes, then isMusic and isVideo; "song.MP3" reaches the music icon through
     * isMusic, while "page.HTML" gets the default icon.
     */
    public static Drawable getIcon(Context mContext, File file) {
        Drawable result;
        if (!file.isFile()) {
            if(Utils.isProtected(file))
                result = mContext.getResources().getDrawable(R.drawable.ic_folder);
            else
                if (Utils.isSdCard(file)) {
                    result = mContext.getResources().getDrawable(R.drawable.ic_folder);
                } else
                if (file.getName().equals("Music"))
                    result = mContext.getResources().getDrawable(R.drawable.ic_folder);
                else
                if (file.getName().equals("Movies"))
                    result = mContext.getResources().getDrawable(R.drawable.ic_folder);
                else
                if (file.getName().equals("Pictures"))
                    result = mContext.getResources().getDrawable(R.drawable.ic_folder);
                else
                if (file.getName().equals("Download"))
                    result = mContext.getResources().getDrawable(R.drawable.ic_folder);
                else
                    result = mContext.getResources().getDrawable(R.drawable.ic_folder);

        }else {
            String name = file.getName();
            if(Utils.isProtected(file))
                result = mContext.getResources().getDrawable(R.drawable.ic_folder);
            else
                if (name.endsWith(".apk"))
                    result = mContext.getResources().getDrawable(R.mipmap.ic_launcher);
                else
                    if(name.endsWith(".pdf"))
                        result = mContext.getResources().getDrawable(R.drawable.ic_folder);
                    else
                        if (name.endsWith(".html"))
                            result = mContext.getResources().getDrawable(R.mipmap.ic_xml);
                        else
                            if (name.endsWith(".txt"))
                                result = mContext.getResources().getDrawable(R.mipmap.ic_txt);
                            else
                                if (name.endsWith(".xml"))
                                    result = mContext.getResources().getDrawable(R.mipmap.ic_xml);
                                else
                                    if (name.endsWith(".zip"))
                                        result = mContext.getResources().getDrawable(R.drawable.ic_zip);
                                    else
                                    if(Utils.isMusic(file))
                                        result = mContext.getResources().getDrawable(R.drawable.ic_music);
                                    else
                                    if(Utils.isVideo(file))
                                        result = mContext.getResources().getDrawable(R.drawable.ic_video);
                                    else
                                        result = mContext.getResources().getDrawable(R.mipmap.ic_default);

        }
        return result;
    }

    /**
     * forceDelete also removes a directory with its contents; an IOException gives false instead
     * of propagating.
     */
    public static boolean delete(File fileToBeDeleted) {
        boolean result = false;
        try {
            FileUtils.forceDelete(fileToBeDeleted);
            result = true;
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Protected paths give the system-path text, regular files their size, anything else an empty
     * string.
     */
    public static String prepareMeta(FileListEntry file, Activity context) {
        File f = file.getPath();

            try {
                if (Utils.isProtected(f))
                    return context.getString(R.string.system_path);
                else if (file.getPath().isFile())
                    return context.getString(R.string.size_is, FileUtils.byteCountToDisplaySize(file.getSize()));

                return "";
            } catch (final Exception e) {
                // Any failure is logged and the entry shows an empty string.
                Log.e(Utils.class.getName(), e.getMessage());
                return "";
            }
    }

    /**
     * Maps each path printed by du to its size in bytes; du's output also holds a line for dir
     * itself.
     */
    public static Map<String, Long> getDirSizes(File dir) {
        Map<String, Long> sizes = new HashMap<>();

        try {
            // -b reports bytes and -d1 limits output to dir and its direct children; the command
            // runs with an empty environment in the system root directory.
            Process du = Runtime.getRuntime().exec(new String[]{"/system/bin/du", "-b", "-d1", dir.getCanonicalPath()}, new String[0], Environment.getRootDirectory());
            BufferedReader in = new BufferedReader(new InputStreamReader(du.getInputStream()));
            for (String line; (line = in.readLine()) != null; ) {
                // Each line is split at its first whitespace, so a path keeps its spaces, and a
                // line without a size throws from parseLong, which is not caught.
                String[] parts = line.split("\\s+", 2);
                String sizeStr = parts[0];
                Long size = Long.parseLong(sizeStr);
                String path = parts[1];
                sizes.put(path, size);
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not execute command for "+dir.getAbsolutePath(), e);
        }

        // After an IOException the map holds only the lines read before it, possibly none.
        return sizes;
    }
}
