/*
 * Lists the non-system running processes with their summed memory and kills the ones the user
 * checks. onCreate builds the list over an adapter backed by datas and binds ProcessService. Once
 * the service is bound, the connection registers this activity as the service's listener and
 * starts a scan. The service then drives the screen through onScanStarted, onScanProgressUpdated
 * and onScanCompleted. The kill button only gets its click listener when a scan completes, and
 * onDestroy unbinds the service bound in onCreate.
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
import android.view.Menu;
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
import com.rentalor.models.ProcessService;
import com.rentalor.utils.StorageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BatteryBoostView extends AppCompatActivity implements ProcessService.OnProcessListener {

    ListView mAppListview;
    /**
     * Backing list shared with mAdapter by reference; it is cleared and refilled in place and
     * never reassigned, so notifyDataSetChanged is enough to refresh the list.
     */
    ArrayList<ApplicationProcess> datas;
    AppplicationProcessAdapter mAdapter;
    View mProgressBar;
    TextView mProgressBarText;
    /**
     * Sum of the memory values of the entries in datas, recomputed from zero on each completed
     * scan and lowered by the amount counted on a kill click.
     */
    public long Allmemory;
    TextView memoryText;
    TextView surfixText;
    Context mContext;
    private Method mGetPackageSizeInfoMethod;
    /**
     * Set in onServiceConnected and set back to null in onServiceDisconnected.
     */
    private ProcessService mProcessService;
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
        mSaved = savedInstanceState;
        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected handles by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.booster_activity));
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
        // BIND_AUTO_CREATE creates the service if it is not running. The scan starts in
        // onServiceConnected rather than here, because the service object is only reachable once
        // the binder arrives; the matching unbindService is in onDestroy.
        bindService(new Intent(mContext, ProcessService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_boost, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to ProcessService.ProcessServiceBinder requires the service to hand back
            // that local binder type.
            mProcessService = ((ProcessService.ProcessServiceBinder) service).getService();
            // The listener is registered before scanRunProcess so the scan's start, progress and
            // completion callbacks reach this activity.
            mProcessService.setOnActionListener(BatteryBoostView.this);
            mProcessService.scanRunProcess();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches this activity as listener before the reference is dropped.
            mProcessService.setOnActionListener(null);
            mProcessService = null;
        }
    };



    @Override
    public void onScanStarted(Context context) {
        mProgressBarText.setText("Scanning ...");
        showProgressBar(true);
    }

    @Override
    public void onScanProgressUpdated(Context context, int current, int max) {
        // Example: current 3 and max 10 show "Scanning 3/10".
        mProgressBarText.setText("Scanning " + current + "/" + max);
    }

    @Override
    public void onScanCompleted(Context context, List<ApplicationProcess> apps) {

        // Clearing and zeroing first makes a repeated scan replace the previous result instead of
        // adding to it. Example: non-system entries of 100 and 300 plus a system process of 200
        // leave two rows and Allmemory 400.
        datas.clear();
        Allmemory = 0 ;
        // Keep only the running processes that are not system processes
        for (ApplicationProcess appInfo : apps) {
            if (!appInfo.isSystem) {
                datas.add(appInfo);
                Allmemory += appInfo.memory;
            }
        }

        surfixText.setText(StorageUtils.convertFormat(Allmemory) + " in memory");
        memoryText.setText("" + StorageUtils.convertMemoryType(Allmemory));

        mAdapter.notifyDataSetChanged();
        showProgressBar(false);


        // Installed on every completed scan and replacing the previous listener; before the first
        // scan completes, this activity sets no listener on the button.
        removeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long killAppmemory = 0 ;
                // Walks from the end so that removing entry i does not shift the entries still to
                // be visited at lower indices.
                for (int i = datas.size()-1 ; i >= 0 ; i--) {
                    if (datas.get(i).isChecked()) {
                        Log.e("Clean", "ram");
                        // The freed amount reported in the toast is each checked entry's recorded
                        // memory, added before its kill request is sent.
                        killAppmemory += datas.get(i).memory;
                        mProcessService.killBackgroundProcesses(datas.get(i).processName);

                        datas.remove(datas.get(i));

                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Example: Allmemory 400 with one checked entry of 300 leaves 100.
                Allmemory = Allmemory - killAppmemory;

                Toast.makeText(mContext, "Clean "+StorageUtils.convertStorage(killAppmemory)+" Successfully", Toast.LENGTH_LONG).show();
                // Raises the doneProcess layout above its siblings, which is how the finished
                // state is shown.
                RelativeLayout mRelativeLayout = (RelativeLayout)findViewById(R.id.doneProcess);
                mRelativeLayout.bringToFront();

                surfixText.setVisibility(View.GONE);
                // The counter defaults to 0 and is only read here. Values 3, 8, 13 and so on,
                // where counter % 5 == 3, take the ad path, which also finishes the activity.
                int counter = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getInt("startApp_counter", 0);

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

    }

    /**
     * True makes the bar visible; false starts the platform fade_out animation on it and then sets
     * it GONE.
     */
    private void showProgressBar(boolean b) {
        if (b) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Release the service
        unbindService(mServiceConnection);
        super.onDestroy();
    }

}
