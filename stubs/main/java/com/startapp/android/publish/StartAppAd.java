/*
 * Stand-in for the StartApp ad service, which is not rebuilt here: it has the one member the app
 * calls and shows no ad.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    /**
     * Where the ad service would show an interstitial; the stand-in shows nothing.
     */
    public static void onBackPressed(Context context) {
    }
}
