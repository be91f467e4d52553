/*
 * Scans app caches through CleanJunkService, lists the non-system entries with their summed size,
 * and asks the service to clear caches when the remove button is pressed. The activity binds the
 * service in onCreate. On connection it registers itself as listener and calls scanCache, after
 * which the service reports back through onScanStarted, onScanProgressUpdated and onScanCompleted.
 * Once cleanCache has run, the service calls onCleanCompleted. onDestroy unbinds the service.
 */
package com.rentalor.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.rentalor.adapters.AppplicationProcessAdapter;
import com.rentalor.filemanager.R;
import com.rentalor.models.ApplicationProcess;
import com.rentalor.models.CleanJunkService;
import com.rentalor.utils.StorageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CacheCleanView extends AppCompatActivity implements CleanJunkService.OnCleanStorageListener {

    ListView mAppListview;
    /**
     * Backing list of mAdapter, cleared and refilled in place so notifyDataSetChanged refreshes
     * the view.
     */
    ArrayList<ApplicationProcess> datas;
    AppplicationProcessAdapter mAdapter;
    View mProgressBar;
    TextView mProgressBarText;
    /**
     * Sum of the memory field of the listed entries, shown on screen followed by the word cache.
     */
    public long Allmemory;
    TextView memoryText;
    TextView surfixText;
    Context mContext;
    private Method mGetPackageSizeInfoMethod;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private CleanJunkService mCleanJunkService;
    private int position;


    AsyncTask<Void, Integer, List<ApplicationProcess>> task;
    TextView removeTextView;

    Bundle mSaved;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_killer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.clean_activity));

        mSaved = savedInstanceState;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = this ;
        mAppListview = (ListView) findViewById(R.id.listview_cleanram);
        mProgressBarText = (TextView) findViewById(R.id.progressBarTextCleanRam);
        mProgressBar = findViewById(R.id.progressBarCleanRam);
        removeTextView = (TextView) findViewById(R.id.removeTextviewCleanRam);
        memoryText = (TextView) findViewById(R.id.memorytext);
        surfixText = (TextView) findViewById(R.id.sufix);

        datas = new ArrayList<>();
        mAdapter = new AppplicationProcessAdapter(mContext, datas);
        mAppListview.setAdapter(mAdapter);

        // The scan starts in onServiceConnected, not here, because the service object is only
        // reachable through the binder.
        bindService(new Intent(mContext, CleanJunkService.class), mServiceConnection, Context.BIND_AUTO_CREATE);



    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCleanJunkService = ((CleanJunkService.CleanJunkServiceBinder) service).getService();
            // The listener is set before scanCache so the scan callbacks reach this activity.
            mCleanJunkService.setOnActionListener(CacheCleanView.this);
            mCleanJunkService.scanCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCleanJunkService.setOnActionListener(null);
            mCleanJunkService = null;
        }
    };

    @Override
    public void onScanStarted(Context context) {
        mProgressBarText.setText("Scanning ...");
        showProgressBar(true);
    }

    @Override
    public void onScanProgressUpdated(Context context, String pkgName) {
        // Progress here arrives as the name of the package being scanned rather than as a count.
        mProgressBarText.setText("Scanning : " + pkgName);
    }

    @Override
    public void onScanCompleted(Context context, List<ApplicationProcess> apps) {

        // Refilling from an empty list and a zero total makes each scan replace the last one.
        // Example: non-system entries of 40 and 60 plus a system entry give two rows and Allmemory
        // 100.
        datas.clear();
        Allmemory = 0 ;
        // Keep only the entries that are not system apps
        for (ApplicationProcess appInfo : apps) {
            if (!appInfo.isSystem) {
                datas.add(appInfo);
                Allmemory += appInfo.memory;
            }
        }

        surfixText.setText(StorageUtils.convertFormat(Allmemory) + " cache");
        memoryText.setText("" + StorageUtils.convertMemoryType(Allmemory));

        mAdapter.notifyDataSetChanged();
        showProgressBar(false);


        // Replaced on every completed scan. The click does not look at which rows are checked: it
        // asks the service to clean, and the screen is updated later in onCleanCompleted.
        removeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int counter = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getInt("startApp_counter", 0);
                mCleanJunkService.cleanCache();
                // On counter values 3, 8, 13 and so on, the ad call is made and the activity
                // finishes right after the clean request.
                if (counter%5==3){
                    StartAppAd.onBackPressed(mContext);
                    finish();
                }
            }
        });

    }

    @Override
    public void onCleanStarted(Context context) {

    }

    @Override
    public void onCleanCompleted(Context context, long cacheSize) {
        // Shows the done state by raising doneProcess, reports the cacheSize passed in by the
        // service rather than Allmemory, and empties the list.
        RelativeLayout mRelativeLayout = (RelativeLayout)findViewById(R.id.doneProcess);
        mRelativeLayout.bringToFront();
        Toast.makeText(mContext, "Clean "+StorageUtils.convertStorage(cacheSize)+" Successfully", Toast.LENGTH_LONG).show();
        datas.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Release the service
        unbindService(mServiceConnection);
        super.onDestroy();
        Log.e("DESTROY", "ACTY");
    }

    private void showProgressBar(boolean b) {
        if (b) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            // The hide path plays the platform fade_out animation on the bar and then sets it
            // GONE.
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
            mProgressBar.setVisibility(View.GONE);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed with no action; the home item finishes the activity.
            return true;
        }
        else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
