package com.rentalor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.rentalor.filemanager.R;
import com.rentalor.models.ApplicationManagerInfo;
import com.rentalor.utils.StorageUtils;

import java.util.ArrayList;

/**
 * Rows of the uninstaller: icon, name, size and a check box.
 */
public class AppManagerAdapter extends ArrayAdapter<ApplicationManagerInfo> {

    public AppManagerAdapter(Context context, ArrayList<ApplicationManagerInfo> datas) {
        super(context, R.layout.app_item, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ApplicationManagerInfo item = getItem(position);
        return AppplicationProcessAdapter.bindRow(getContext(), convertView, parent, item.getAppIcon(),
                item.getAppName(), StorageUtils.convertStorage(item.getPackageSize()), item.isChecked(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.setChecked(isChecked);
                    }
                });
    }

    /**
     * Asks the system to uninstall each checked app.
     */
    public void removeApp() {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isChecked()) {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getItem(i).getPackageName()));
                getContext().startActivity(intent);
            }
        }
    }
}
