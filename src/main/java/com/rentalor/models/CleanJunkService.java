package com.rentalor.models;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Bound service that scans the installed apps' caches and asks the system to free them.
 */
public class CleanJunkService extends Service {

    public interface OnCleanStorageListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, String pkgName);

        void onScanCompleted(Context context, List<ApplicationProcess> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context, long cacheSize);
    }

    public class CleanJunkServiceBinder extends Binder {
        public CleanJunkService getService() {
            return CleanJunkService.this;
        }
    }

    private OnCleanStorageListener mOnActionListener;
    /**
     * Total cache of the last scan, in bytes.
     */
    private long mCacheSize;

    @Override
    public IBinder onBind(Intent intent) {
        return new CleanJunkServiceBinder();
    }

    public void setOnActionListener(OnCleanStorageListener listener) {
        mOnActionListener = listener;
    }

    /**
     * Asks the hidden getPackageSizeInfo for each installed app's cache, one app at a time, and
     * lists those with a cache above 0.
     */
    public void scanCache() {
        new AsyncTask<Void, String, List<ApplicationProcess>>() {
            @Override
            protected void onPreExecute() {
                if (mOnActionListener != null) mOnActionListener.onScanStarted(CleanJunkService.this);
            }

            @Override
            protected List<ApplicationProcess> doInBackground(Void... params) {
                final PackageManager pm = getPackageManager();
                final List<ApplicationProcess> apps = new ArrayList<ApplicationProcess>();
                try {
                    Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    for (final PackageInfo packInfo : pm.getInstalledPackages(0)) {
                        publishProgress(packInfo.packageName);
                        final CountDownLatch answered = new CountDownLatch(1);
                        getPackageSizeInfo.invoke(pm, packInfo.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                if (succeeded && pStats.cacheSize > 0) {
                                    ApplicationProcess app = new ApplicationProcess();
                                    app.processName = packInfo.packageName;
                                    app.name = packInfo.applicationInfo.loadLabel(pm).toString();
                                    app.icon = packInfo.applicationInfo.loadIcon(pm);
                                    app.memory = pStats.cacheSize;
                                    app.isSystem = (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                    synchronized (apps) {
                                        apps.add(app);
                                    }
                                }
                                answered.countDown();
                            }
                        });
                        answered.await();
                    }
                } catch (Exception e) {
                    Log.e("CleanJunkService", "Could not read the cache sizes", e);
                }
                return apps;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (mOnActionListener != null) mOnActionListener.onScanProgressUpdated(CleanJunkService.this, values[0]);
            }

            @Override
            protected void onPostExecute(List<ApplicationProcess> apps) {
                mCacheSize = 0;
                for (ApplicationProcess app : apps) {
                    mCacheSize += app.memory;
                }
                if (mOnActionListener != null) mOnActionListener.onScanCompleted(CleanJunkService.this, apps);
            }
        }.execute();
    }

    /**
     * Asks the system to free every app's cache; the listener hears the scanned total once the
     * system answers.
     */
    public void cleanCache() {
        if (mOnActionListener != null) mOnActionListener.onCleanStarted(this);
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            PackageManager pm = getPackageManager();
            Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            freeStorageAndNotify.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnActionListener != null)
                                mOnActionListener.onCleanCompleted(CleanJunkService.this, mCacheSize);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e("CleanJunkService", "Could not free the caches", e);
        }
    }
}
