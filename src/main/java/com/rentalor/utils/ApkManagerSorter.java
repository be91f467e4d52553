/*
 * Orders application entries so system apps come before user apps, with two apps of the same kind
 * sorted by package name ignoring case; any other pairing compares as equal.
 */
package com.rentalor.utils;

import com.rentalor.models.ApplicationManagerInfo;

import java.util.Comparator;

public class ApkManagerSorter implements Comparator<ApplicationManagerInfo> {
    @Override
    public int compare(ApplicationManagerInfo lhs, ApplicationManagerInfo rhs) {
        if ((lhs.isUserApp() && rhs.isUserApp()) || (lhs.isSytemApp() && rhs.isSytemApp())) {

            return lhs.getPackageName().compareToIgnoreCase(rhs.getPackageName());

        } else if (lhs.isUserApp() && rhs.isSytemApp()) {
            return 1;
        } else if (lhs.isSytemApp() && rhs.isUserApp()) {
            return -1;
        } else {
            return 0;
        }
    }

}
