package com.rentalor.models;

import android.graphics.drawable.Drawable;

/**
 * A running process or an app's cache, as one row of the booster and the cache cleaner; memory is
 * in bytes.
 */
public class ApplicationProcess {
    public boolean isSystem;
    public long memory;
    public String processName;
    public String name;
    public Drawable icon;
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
