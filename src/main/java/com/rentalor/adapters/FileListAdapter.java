package com.rentalor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.filemanager.R;
import com.rentalor.models.FileListEntry;
import com.rentalor.views.Utils;

import java.util.ArrayList;

/**
 * Rows of the file browser, with the positions the user has selected.
 */
public class FileListAdapter extends ArrayAdapter<FileListEntry> {
    private final Activity mContext;
    private final int mResource;
    private final ArrayList<FileListEntry> mFiles;
    private SparseBooleanArray mSelectedIds = new SparseBooleanArray();

    public FileListAdapter(Activity context, int resource, ArrayList<FileListEntry> files) {
        super(context, resource, files);
        mContext = context;
        mResource = resource;
        mFiles = files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mContext.getLayoutInflater().inflate(mResource, parent, false);
        FileListEntry entry = getItem(position);
        ((ImageView) row.findViewById(R.id.explorer_icon)).setImageDrawable(Utils.getIcon(mContext, entry.getPath()));
        ((TextView) row.findViewById(R.id.explorer_name)).setText(entry.getName());
        ((TextView) row.findViewById(R.id.explorer_meta)).setText(Utils.prepareMeta(entry, mContext));
        row.setBackgroundColor(mSelectedIds.get(position) ? mContext.getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        return row;
    }

    public ArrayList<FileListEntry> getFileArray() {
        return mFiles;
    }

    public void toggleSelection(int position) {
        if (mSelectedIds.get(position)) {
            mSelectedIds.delete(position);
        } else {
            mSelectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedIds;
    }

    public void removeSelection() {
        mSelectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Rows are drawn as they are shown, so no load is left running to cancel.
     */
    public void cancelLoad() {
    }
}
