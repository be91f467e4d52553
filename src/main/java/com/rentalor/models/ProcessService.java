package com.rentalor.models;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that scans the running processes and kills background ones.
 */
public class ProcessService extends Service {

    public interface OnProcessListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int current, int max);

        void onScanCompleted(Context context, List<ApplicationProcess> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context, long cacheSize);
    }

    public class ProcessServiceBinder extends Binder {
        public ProcessService getService() {
            return ProcessService.this;
        }
    }

    private OnProcessListener mOnActionListener;
    private ActivityManager mActivityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ProcessServiceBinder();
    }

    public void setOnActionListener(OnProcessListener listener) {
        mOnActionListener = listener;
    }

    /**
     * Lists the running processes in the background, each with its private dirty memory in bytes;
     * the listener hears of it on the UI thread.
     */
    public void scanRunProcess() {
        new AsyncTask<Void, Integer, List<ApplicationProcess>>() {
            @Override
            protected void onPreExecute() {
                if (mOnActionListener != null) mOnActionListener.onScanStarted(ProcessService.this);
            }

            @Override
            protected List<ApplicationProcess> doInBackground(Void... params) {
                PackageManager pm = getPackageManager();
                List<ApplicationProcess> apps = new ArrayList<ApplicationProcess>();
                List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
                for (int i = 0; i < processes.size(); i++) {
                    ActivityManager.RunningAppProcessInfo info = processes.get(i);
                    publishProgress(i + 1, processes.size());
                    ApplicationProcess app = new ApplicationProcess();
                    app.processName = info.processName;
                    app.name = info.processName;
                    app.memory = mActivityManager.getProcessMemoryInfo(new int[]{info.pid})[0].getTotalPrivateDirty() * 1024L;
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(info.processName, 0);
                        app.name = appInfo.loadLabel(pm).toString();
                        app.icon = appInfo.loadIcon(pm);
                        app.isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    } catch (PackageManager.NameNotFoundException e) {
                        app.isSystem = true;
                    }
                    apps.add(app);
                }
                return apps;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (mOnActionListener != null)
                    mOnActionListener.onScanProgressUpdated(ProcessService.this, values[0], values[1]);
            }

            @Override
            protected void onPostExecute(List<ApplicationProcess> apps) {
                if (mOnActionListener != null) mOnActionListener.onScanCompleted(ProcessService.this, apps);
            }
        }.execute();
    }

    public void killBackgroundProcesses(String processName) {
        mActivityManager.killBackgroundProcesses(processName);
    }
}
