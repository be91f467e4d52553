package com.rentalor.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalor.filemanager.R;
import com.rentalor.models.ApplicationProcess;
import com.rentalor.utils.StorageUtils;

import java.util.ArrayList;

/**
 * Rows of the booster and the cache cleaner: icon, name, size and a check box.
 */
public class AppplicationProcessAdapter extends ArrayAdapter<ApplicationProcess> {

    public AppplicationProcessAdapter(Context context, ArrayList<ApplicationProcess> datas) {
        super(context, R.layout.app_item, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ApplicationProcess item = getItem(position);
        return bindRow(getContext(), convertView, parent, item.icon, item.name,
                StorageUtils.convertStorage(item.memory), item.isChecked(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.setChecked(isChecked);
                    }
                });
    }

    /**
     * Fills an app_item row; the listener is set after the check so that a reused row does not
     * report the previous item's state.
     */
    static View bindRow(Context context, View row, ViewGroup parent, Drawable icon,
                        String name, String size, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        }
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(name);
        ((TextView) row.findViewById(R.id.app_size)).setText(size);
        CheckBox check = (CheckBox) row.findViewById(R.id.app_check);
        check.setOnCheckedChangeListener(null);
        check.setChecked(checked);
        check.setOnCheckedChangeListener(listener);
        return row;
    }
}
