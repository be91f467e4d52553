/*
 * Shows how full internal storage, an optional second storage card and RAM are, as bars that fill
 * up step by step, and links to the app's other tools. onCreateView finds the views and wires the
 * option tiles. On each resume, prepareInfomation reads the sizes, writes "used/total" texts and
 * starts one Timer per bar; each tick posts to the UI thread, adds one percent and, once the bar
 * reaches its target, cancels its timer and makes the tile tappable. onPause cancels all three
 * timers. The timer, bar and layout fields are shared between prepareInfomation and the tasks it
 * schedules.
 */
package com.rentalor.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalor.filemanager.MainActivity;
import com.rentalor.filemanager.R;
import com.rentalor.models.StorageSizeForCycleView;
import com.rentalor.utils.CardUtil;
import com.rentalor.utils.StorageUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host activity must be MainActivity, since several handlers cast mContext to it.
 */
public class Main extends Fragment {

    /**
     * Linear bar that moves in step with the internal cycle bar but is never checked itself to
     * stop the animation.
     */
    private ProgressBar mIntenalStorageProgressBar;
    private CycleProgressBar mInternalStorageCycleProgressBar;
    private CycleProgressBar mRAMCycleProgressBar;
    private ProgressBar mExternalStorageProgressBar;
    View cleanram;
    View cleancache;
    View setting;
    View appManager;
    Context mContext;
    RelativeLayout mExternalStorageLayout;
    RelativeLayout mInternalStorageLayout;
    /**
     * Each text gets a "used/total" string built with StorageUtils.convertStorage.
     */
    private TextView capacityStorage, capacity_ram, capacity_progress_internal, capacity_progress_external;
    /**
     * Each timer drives one bar; prepareInfomation replaces it and its own task reads the field to
     * cancel it.
     */
    private Timer timerInternalStorage = null;
    private Timer timerRAM = null;
    private Timer timerExternalStorage = null;
    /**
     * Read only inside prepareInfomation; when false the external tile is hidden whatever cards
     * are present.
     */
    boolean checkSDCard;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Main() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main_activity, container, false);
        //Get resource of view
        mInternalStorageCycleProgressBar = (CycleProgressBar) view.findViewById(R.id.cycleprogress_internalstorage);
        mRAMCycleProgressBar = (CycleProgressBar) view.findViewById(R.id.cycleprogress_ram);
        mIntenalStorageProgressBar = (ProgressBar) view.findViewById(R.id.device_progressbar);
        mExternalStorageProgressBar = (ProgressBar) view.findViewById(R.id.sdcard_progressbar);
        capacityStorage = (TextView) view.findViewById(R.id.capacityStorage);
        capacity_progress_internal = (TextView) view.findViewById(R.id.capacity_progress_internal);
        capacity_progress_external = (TextView) view.findViewById(R.id.capacity_progress_external);
        capacity_ram = (TextView) view.findViewById(R.id.capacityRAM);
        // Used later for dialogs, resources and the MainActivity casts, so it must be the hosting
        // activity.
        mContext = this.getContext();

        //Setup for toolbar
        MainActivity.mToolbar.setTitle(this.getActivity().getResources().getString(R.string.app_name));

        //Setup for UnInstaller Menu
        appManager = view.findViewById(R.id.option_appmanager);
        // The uninstaller screen is set up by the host activity, not started as a new activity
        // here.
        appManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).setupUninstaller();
            }
        });

        //Setup for Cache Cleaner
        cleancache = view.findViewById(R.id.option_cleaner);
        cleancache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache cleaner runs as its own activity, started from the hosting activity.
                Intent intent = new Intent(Main.this.getActivity(), CacheCleanView.class);
                startActivity(intent);
            }
        });

        //Setup for RAM SpeedUp
        cleanram = view.findViewById(R.id.option_speedup);
        cleanram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this.getActivity(), BatteryBoostView.class);
                startActivity(intent);
            }
        });

        //Setup for About
        setting = view.findViewById(R.id.option_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // About dialog, titled with the app name; it closes only through its OK button or
                // the usual back or outside-tap cancel.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
                alertDialogBuilder.setMessage(Main.this.getActivity().getResources().getString(R.string.about_mess));
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            }
        });

        return view;
    }

    /**
     * Takes effect only at the next prepareInfomation, so it must be called before onResume to
     * affect the first display.
     */
    public void setCheckSDCard(boolean checkSDCard) {
        this.checkSDCard = checkSDCard;
    }

    /**
     * Needs getView() to be non-null, which holds when called from onResume after onCreateView.
     */
    public void prepareInfomation() {
        // This runs on every onResume, so each call makes new timers. Timers from an earlier call
        // are cancelled first, as their tasks would cancel the new ones through the fields.
        if (timerInternalStorage != null) timerInternalStorage.cancel();
        if (timerRAM != null) timerRAM.cancel();
        if (timerExternalStorage != null) timerExternalStorage.cancel();
        timerInternalStorage = new Timer();
        timerRAM = new Timer();
        timerExternalStorage = new Timer();
        final File sdcard;
        if (checkSDCard) {
            // A card is used only when exactly two storage roots are reported, and then the second
            // one; with one, three or more no external tile is shown. The list is queried twice.
            if (CardUtil.getAllAvailableSDCards(mContext).size() == 2)
                sdcard = CardUtil.getAllAvailableSDCards(mContext).get(1);
            else
                sdcard = null;
        } else
            sdcard = null;

        // The internal info may be null (handled below), but the system info is used without a
        // check.
        final StorageSizeForCycleView mInternalStorageInfo = StorageUtils.getInternalStorageInfo();
        final StorageSizeForCycleView mSystemInfo = StorageUtils.getSystemSpaceInfo(mContext);
        if (sdcard != null) {
            StorageSizeForCycleView mExternalStorageInfo = StorageUtils.getExternalStorageInfo(sdcard);
            // The tile is made visible again here because an earlier pass may have set it to GONE.
            mExternalStorageLayout = (RelativeLayout) getView().findViewById(R.id.option_externalstorage);
            mExternalStorageLayout.setVisibility(View.VISIBLE);
            // Looked up again since the no-card branch clears this field.
            mExternalStorageProgressBar = (ProgressBar) getView().findViewById(R.id.sdcard_progressbar);
            long mAvailabelExternalBlock = mExternalStorageInfo.freeSpace;
            long mTotalExternalBlock = mExternalStorageInfo.totalSize;
            capacity_progress_external.setText(StorageUtils.convertStorage((mTotalExternalBlock - mAvailabelExternalBlock)) + "/" + StorageUtils.convertStorage(mTotalExternalBlock));
            // Example: total 32 GB, free 8 GB gives 24/32*100 = 75.0, so the bar stops at 75.
            final double percentExternalStorage = ((double) (mTotalExternalBlock - mAvailabelExternalBlock)) / mTotalExternalBlock * 100;
            if (mExternalStorageProgressBar != null) {
                mExternalStorageProgressBar.setProgress(0);
                // First tick after 40 ms, then every 20 ms; at 75% the bar needs 75 ticks to fill
                // and one more to stop, about 1.5 s.
                timerExternalStorage.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // getActivity() is null once the fragment is detached, and the tick then
                        // does nothing.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The target is truncated, so 75.9% stops the bar at 75.
                                    if (mExternalStorageProgressBar.getProgress() >= (int) percentExternalStorage) {
                                        timerExternalStorage.cancel();
                                        // The tile takes touches only after its bar has finished
                                        // filling at least once; the listener then stays on the
                                        // view across later resumes.
                                        mExternalStorageLayout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {

                                                // DOWN greys the tile; UP opens the viewer and
                                                // restores the white background.
                                                switch (event.getAction()) {
                                                    case MotionEvent.ACTION_DOWN:
                                                        mExternalStorageLayout.setBackground(mContext.getResources().getDrawable(R.drawable.ic_relative_background_grey));
                                                        break;
                                                    case MotionEvent.ACTION_UP:
                                                        // Only KitKat and above open the viewer; older
                                                        // systems get a toast instead.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                            ((MainActivity) mContext).setupExternalStorageViewer();
                                                        } else {
                                                            Toast.makeText(mContext, "Your device can not use this function! Please upgrade OS to L", Toast.LENGTH_LONG).show();
                                                        }
                                                        mExternalStorageLayout.setBackground(mContext.getResources().getDrawable(R.drawable.card_background_white));
                                                        break;
                                                }
                                                // Returning true claims the gesture so the later UP
                                                // event reaches this listener.
                                                return true;
                                            }
                                        });
                                    } else {
                                        mExternalStorageProgressBar.setProgress(mExternalStorageProgressBar.getProgress() + 1);
                                    }
                                }
                            });
                    }
                }, 40, 20);
            }
        } else {
            // With no card chosen the external tile is hidden entirely.
            mExternalStorageLayout = (RelativeLayout) getView().findViewById(R.id.option_externalstorage);
            mExternalStorageLayout.setVisibility(View.GONE);
            // The card branch looks the bar up again when a card appears later.
            mExternalStorageProgressBar = null;
        }
        long nAvailaBlock;
        long TotalBlocks;
        if (mInternalStorageInfo != null) {
            // The shown total adds the internal and system partitions: free 10 GB + 1 GB of 50 GB
            // + 2 GB gives 41 GB used of 52 GB.
            nAvailaBlock = mInternalStorageInfo.freeSpace + mSystemInfo.freeSpace;
            TotalBlocks = mInternalStorageInfo.totalSize + mSystemInfo.totalSize;
        } else {
            nAvailaBlock = mSystemInfo.freeSpace;
            TotalBlocks = mSystemInfo.totalSize;
        }

        // With the numbers above: 41/52*100 ≈ 78.8, so the bars stop at 78.
        final double percentStorage = ((double) (TotalBlocks - nAvailaBlock)) / TotalBlocks * 100;
        capacityStorage.setText(StorageUtils.convertStorage((TotalBlocks - nAvailaBlock)) + "/" + StorageUtils.convertStorage(TotalBlocks));
        capacity_progress_internal.setText(StorageUtils.convertStorage((TotalBlocks - nAvailaBlock)) + "/" + StorageUtils.convertStorage(TotalBlocks));
        // Both bars restart from zero each resume, so the animation replays even if the values are
        // unchanged.
        mInternalStorageCycleProgressBar.setProgress(0);
        mIntenalStorageProgressBar.setProgress(0);
        mInternalStorageLayout = (RelativeLayout) getView().findViewById(R.id.option_internalstorage);
        // Ticks after 20 ms and every 10 ms, twice the rate of the card bar.
        timerInternalStorage.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the cycle bar is checked; the linear bar gets the same
                            // increments, so both end at the same value.
                            if (mInternalStorageCycleProgressBar.getProgress() >= (int) percentStorage) {
                                timerInternalStorage.cancel();
                                mInternalStorageLayout.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {

                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                mInternalStorageLayout.setBackground(mContext.getResources().getDrawable(R.drawable.ic_relative_background_grey));
                                                break;
                                            case MotionEvent.ACTION_UP:
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    ((MainActivity) mContext).setupInternalStorageViewer();
                                                } else {
                                                    Toast.makeText(mContext, "Your device can not use this function! Please upgrade OS to L", Toast.LENGTH_LONG).show();
                                                }
                                                mInternalStorageLayout.setBackground(mContext.getResources().getDrawable(R.drawable.card_background_white));
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            } else {
                                // Both bars advance in the same UI-thread step, keeping them
                                // equal.
                                mInternalStorageCycleProgressBar.setProgress(mInternalStorageCycleProgressBar.getProgress() + 1);
                                mIntenalStorageProgressBar.setProgress(mIntenalStorageProgressBar.getProgress() + 1);
                            }

                        }
                    });

            }
        }, 20, 10);

        //Show infomation about RAM
        long availableRAM = StorageUtils.getAvailMemory(mContext);
        long totalRAM = StorageUtils.getTotalMemory(mContext);
        // Used RAM as a percentage of total, e.g. 3 GB free of 4 GB gives 25.0.
        final double percentRAM = ((double) (totalRAM - availableRAM)) / totalRAM * 100;
        capacity_ram.setText(StorageUtils.convertStorage((totalRAM - availableRAM)) + "/" + StorageUtils.convertStorage(totalRAM));
        mRAMCycleProgressBar.setProgress(0);
        // Same timing as the storage bar, but the RAM tile gets no touch listener when it
        // finishes.
        timerRAM.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRAMCycleProgressBar.getProgress() >= (int) percentRAM) {
                                timerRAM.cancel();
                            } else {
                                mRAMCycleProgressBar.setProgress(mRAMCycleProgressBar.getProgress() + 1);
                            }
                        }
                    });
            }
        }, 20, 10);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are read again on every resume, so sizes reflect changes made in other screens.
        prepareInfomation();
    }

    /**
     * The timer fields are non-null here because onResume, which creates them, always runs before
     * onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The bars stop filling while the page is away; onResume fills them again.
        timerInternalStorage.cancel();
        timerRAM.cancel();
        timerExternalStorage.cancel();
    }

    /**
     * Only defers to the superclass; no extra work at start or attach.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
