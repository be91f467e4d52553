/*
 * Scans installed packages on a background task each time the fragment resumes, keeps the user
 * apps, sorts them, and lets the checked ones be removed through the adapter. onCreateView
 * inflates the layout, titles the host's shared toolbar and looks up the hidden getPackageSizeInfo
 * method. prepareDatas then builds and runs an AsyncTask: doInBackground collects package details
 * and requests sizes, and onProgressUpdate shows each package name. onPostExecute filters, sorts,
 * installs a fresh adapter and wires the remove button. onDetach cancels a scan that is still
 * running.
 */
package com.rentalor.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalor.adapters.AppManagerAdapter;
import com.rentalor.filemanager.MainActivity;
import com.rentalor.filemanager.R;
import com.rentalor.models.ApplicationManagerInfo;
import com.rentalor.utils.ApkManagerSorter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed user apps and lets the user uninstall the checked ones.
 */
public class FastUnintallerView extends Fragment {


    ListView mAppListview;
    /**
     * Replaced by a new list on each completed scan, with a new adapter built over it.
     */
    ArrayList <ApplicationManagerInfo> datas;
    AppManagerAdapter mAdapter;
    View mProgressBar;
    TextView mProgressBarText;
    /**
     * Set by the first accepted remove click; onPostExecute resets it when it installs a new
     * adapter.
     */
    boolean clicked = false;
    Context mContext;
    private Method mGetPackageSizeInfoMethod;
    private int position;


    /**
     * The current scan, kept so onDetach can cancel it; each prepareDatas call replaces it with a
     * new task.
     */
    AsyncTask<Void, String, List<ApplicationManagerInfo>> task;
    TextView removeTextView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = 0 ;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_un_installer,container,false);
        mContext = getActivity();
        // Uses MainActivity's static mToolbar, so that field must already be set by the host.
        MainActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.uninstall_activity));
        mAppListview = (ListView) view.findViewById(R.id.listview);
        mProgressBarText = (TextView) view.findViewById(R.id.progressBarText);
        mProgressBar = view.findViewById(R.id.progressBar);
        removeTextView = (TextView) view.findViewById(R.id.removeTextview);


        try {
            // getPackageSizeInfo is hidden, so it is looked up by reflection
            mGetPackageSizeInfoMethod = mContext.getPackageManager().getClass().getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            // On failure the method field stays null. Each later invoke then throws inside the
            // scan's try, the empty catch swallows it, and the app is still listed without a size
            // being set.
            e.printStackTrace();
        }




        return view;
    }

    void prepareDatas() {
        // Each call builds a new one-shot task, and since onResume calls this, every resume starts
        // a fresh scan.
        task = new AsyncTask<Void, String, List<ApplicationManagerInfo>>() {
            private int mAppCount = 0;

            @Override
            protected List<ApplicationManagerInfo> doInBackground(Void... params) {
                PackageManager pm = mContext.getPackageManager();
                // Get list of installed package
                List<PackageInfo> packInfos = pm.getInstalledPackages(0);
                List<ApplicationManagerInfo> appinfos = new ArrayList<ApplicationManagerInfo>();
                for (PackageInfo packInfo : packInfos) {
                    int flags = packInfo.applicationInfo.flags;
                    // Only packages whose APK path starts with /data/app/ are considered; others
                    // are skipped before any work or progress report.
                    if(!packInfo.applicationInfo.sourceDir.startsWith("/data/app/")){
                        continue;
                    }

                    // Stop when the task has been cancelled
                    if (isCancelled()) {
                        // Breaking returns a partial list, but AsyncTask does not call
                        // onPostExecute for a cancelled task, so that list is not shown.
                        break ;
                    }
                    // Create application info

                    final ApplicationManagerInfo appInfo = new ApplicationManagerInfo();

                    // Set app icon
                    Drawable appIcon = packInfo.applicationInfo.loadIcon(pm);
                    appInfo.setAppIcon(appIcon);

                    int uid = packInfo.applicationInfo.uid;
                    appInfo.setUid(uid);

                    // Example: flags without FLAG_SYSTEM lead to setUserApp(true), and
                    // onPostExecute later filters through isUserApp().
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // User-downloaded applicaiton
                        appInfo.setUserApp(true);
                    } else {
                        // System application
                        appInfo.setSystemApp(true);
                    }

                    if (( flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
                        // Install in external storage
                        appInfo.setInRom(false);
                    }else{
                        // Install in Rom
                        appInfo.setInRom(true);
                    }

                    // Set app name
                    String appName = packInfo
                            .applicationInfo.loadLabel(pm).toString();
                    appInfo.setAppName(appName);
                    // Set package name
                    String packname = packInfo.packageName;
                    // Publishes the package name before its size is requested, so the progress
                    // text names the package being processed.
                    publishProgress(packname);
                    appInfo.setPackageName(packname);
                    // Set version name
                    String version = packInfo.versionName;
                    appInfo.setVersion(version);


                    try {
                        // The size comes back through the observer's onGetStatsCompleted rather
                        // than as a return value, so appInfo can be added to the list below before
                        // its size is set. The callback writes the size while holding appInfo's
                        // monitor.
                        mGetPackageSizeInfoMethod.invoke( mContext.getPackageManager(), packname,
                                new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(
                                            PackageStats pStats, boolean succeeded)
                                            throws RemoteException {
                                        synchronized (appInfo) {
                                            // Example: cache 10, code 200 and data 50 give a
                                            // package size of 260.
                                            appInfo.setPackageSize(
                                                     pStats.cacheSize + pStats.codeSize  + pStats.dataSize                                       );
                                        }
                                    }
                                });
                    } catch (Exception ex) {

                    }

                    appinfos.add(appInfo);
                }

                return appinfos;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // Any exception from the text update is swallowed, so progress reporting cannot
                // stop the scan.
                try {
                    mProgressBarText.setText("Scanning " + values[0]);
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                try {
                    showProgressBar(true);
                    mProgressBarText.setText("Scanning");
                } catch (Exception e) {
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<ApplicationManagerInfo> result) {
                super.onPostExecute(result);

                // All result handling sits in one try, so an exception here leaves the list and
                // button as far as they had been updated.
                try {
                    showProgressBar(false);

                    // Keep only the user apps
                    datas = new ArrayList<ApplicationManagerInfo>();
                    // Sums getPackageSize of the kept apps as it stands at this moment; sizes
                    // whose callback has not yet run are read as the model holds them.
                    long allSize = 0 ;
                    for (ApplicationManagerInfo a: result){
                        if(a.isUserApp()) {
                            allSize += a.getPackageSize() ;
                            datas.add(a);
                        }

                    }

                    ApkManagerSorter mApkManagerSorter= new ApkManagerSorter();
                    // Ordered by ApkManagerSorter before the adapter is created over the list.
                    Collections.sort(datas,mApkManagerSorter);

                    mAdapter = new AppManagerAdapter(mContext, datas);
                    clicked = false;
                    mAppListview.setAdapter(mAdapter);


                    // The listener reads the field datas when clicked, so it always works on the
                    // list from the latest completed scan.
                    removeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int numberCheck = 0 ;
                            for (ApplicationManagerInfo a : datas){
                                if (a.isChecked()){
                                    numberCheck += 1 ;
                                }
                            }
                            // Example: with no row checked, only the toast is shown; with two
                            // checked, removeApp runs on the first such click.
                            if (numberCheck==0){
                                Toast.makeText(mContext,"Please choose one app",Toast.LENGTH_LONG).show();
                            }else {
                                // removeApp runs at most once per scanned list, as clicked is
                                // reset by each scan; the ad check below still runs on every
                                // later click.
                                if (!clicked) mAdapter.removeApp();
                                clicked = true ;
                                // The counter defaults to 0 and is only read here. On values 3, 8,
                                // 13 and so on, the host's newAds is called, and the cast requires
                                // the host activity to be MainActivity.
                                int counter = mContext.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("startApp_counter", 0);

                                if (counter%5==3){
                                    ((MainActivity) mContext).newAds();

                                }
                            }

                        }
                    });
                } catch (Exception e) {
                }

            }
        };

        // An AsyncTask can be executed only once, which is why a new task is built on every call.
        task.execute();


    }


    private void showProgressBar(boolean b) {
        if (b) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            // The hide path plays the platform fade_out animation and then sets the bar GONE.
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so returning to this fragment refreshes the list.
        prepareDatas();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // cancel(true) asks for the worker to be interrupted; doInBackground also checks
        // isCancelled for each package under /data/app/ and stops there.
        if (task!=null) task.cancel(true);
    }
}
