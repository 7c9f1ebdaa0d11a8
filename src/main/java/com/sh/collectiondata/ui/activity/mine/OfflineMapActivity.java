/*
 * Shows the offline map list and the device's storage use, and keeps the user on this screen until
 * the map manager has caught up with the maps already stored on disk. onCreate first counts the
 * map data files under the maps folder. It then builds the views and an adapter that holds the
 * OfflineMapManager and receives this class's download listener. On the first onResume a
 * background thread polls the manager until its downloaded-city list reaches that count, then
 * rebuilds the adapter on the UI thread and sets allowExit, which the back button and back key
 * both check. Download, update and remove callbacks refresh the list and the storage bar.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.adapter.OfflineMapAdapter1;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

import java.io.File;

/**
 * 离线地图界面
 */
public class OfflineMapActivity extends Activity  {
    /**
     * Root folder for offline map data; it is handed to MapsInitializer and is also the folder
     * scanned for existing map files.
     */
    private final String sdcardDir = CollectionDataPublicUtil.getRootDirectory() + File.separator + "maps";
    private ImageView backIB;
    private ExpandableListView lv_container;
    /**
     * volatile because the polling thread started in onResume reads it to notice that onDestroy
     * has cleared it.
     */
    private volatile OfflineMapAdapter1 adapter;
    private TextView storageTV;
    private ProgressBar storagePB;
    private ProgressBar progress;
    private LinearLayout loadingLayout;
    /**
     * Number of map data files found at start-up. It stays 0 when storage is not mounted or the
     * folder is missing, and then the loading wait in onResume ends at once.
     */
    private int mapsCountInSDCard;
    private boolean isFirst = true;
    /**
     * False until the first load finishes; while false, back only shows a toast and the screen
     * stays open.
     */
    private boolean allowExit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map2);
        // Runs before initView, so the count is set before onResume starts the wait that depends
        // on it.
        checkStorageData();
        initView();
    }

    private void checkStorageData() {
        try {
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                File dataDir = new File(sdcardDir + java.io.File.separator + "data" + java.io.File.separator + "map");
                if (!dataDir.exists()) {
                    return;
                }
                File[] files = dataDir.listFiles();
                int buf = 0;
                // Counts by name suffix only: "a.dat", "b.dat" and "notes.txt" give 2, and any
                // name ending in the letters "dat" counts, with or without a dot.
                for (File file : files) {
                    if (file.getName().endsWith("dat")) {
                        buf++;
                    }
                }
                mapsCountInSDCard = buf;
            }
        } catch (Exception e) {
            // Any failure during the scan is printed and leaves the count at its earlier value.
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView textView= (TextView) findViewById(R.id.tv_title_common);
        textView.setText("离线地图");
        backIB = (ImageView) findViewById(R.id.btn_back_common);
        lv_container = (ExpandableListView) findViewById(R.id.lv_container);
        storageTV = (TextView) findViewById(R.id.tv_storage);
        storagePB = (ProgressBar) findViewById(R.id.pb_storage);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        progress = (ProgressBar) loadingLayout.findViewById(R.id.progressbar);
        progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_refresh));
        // Hidden here; onResume makes it visible for the first load.
        loadingLayout.setVisibility(View.GONE);
        initData();
        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backEvent();
            }
        });
    }

    private void initData() {
        // Runs before the adapter exists, so a full-storage result is not passed to the adapter on
        // this first call.
        refreshStorageStatus();
        // Assigned before the adapter is built, so anything set up during its construction already
        // sees this directory.
        MapsInitializer.sdcardDir = sdcardDir;
        File file = new File(sdcardDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        adapter = new OfflineMapAdapter1(offlineMapDownloadListener, this);
        lv_container.setAdapter(adapter);
        lv_container.setGroupIndicator(null);

    }

    private void refreshStorageStatus() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long count = stat.getBlockCount();
        long available = stat.getAvailableBlocks();
        // The byte product is a long divided in integer steps, so the result is whole megabytes
        // before it becomes a float; a block size of 4096 with 2,621,440 blocks gives 10240 MB.
        float total = blockSize * count / 1024 / 1024;
        float ava = blockSize * available / 1024 / 1024;
        float used = total - ava;
        String t, u;
        // Above 1024 MB the value is shown in gigabytes: 10240 MB becomes "10.00G", while 512 MB
        // stays "512.00MB".
        if (total > 1024.0f) {
            t = String.format("%.2f", total / 1024) + "G";
        } else {
            t = String.format("%.2f", total) + "MB";
        }
        if (used > 1024.0F) {
            u = String.format("%.2f", used / 1024) + "G";
        } else {
            u = String.format("%.2f", used) + "MB";
        }
        // The used figure is coloured through an HTML font tag and followed by a slash and the
        // total.
        String totalString = getString(R.string.offline_map_storage)+"\t\t<font color=\"#007aff\">" + u + "</font>/" + t;
        storageTV.setText(Html.fromHtml(totalString));
        // Bar maximum and progress are in whole megabytes, cast from the float values.
        storagePB.setMax((int) total);
        storagePB.setProgress((int) used);
        // No free space is left, so the adapter is told; the call is skipped while the adapter is
        // still null.
        if (total <= used) {
            if (adapter != null) {
                adapter.sd_State(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            loadingLayout.setVisibility(View.VISIBLE);
            // Captured once, so the thread keeps using this manager even after onDestroy clears
            // the adapter's field.
            final OfflineMapManager manager = adapter.offlineMapManager;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the manager's city list is null, the wait is skipped and the loading
                    // layout is hidden at once.
                    if (manager.getDownloadOfflineMapCityList() != null) {
                        // wait until the manager has picked up every map file found on storage
                        while (adapter != null && manager.getDownloadOfflineMapCityList().size() < mapsCountInSDCard) {

                        }
                    }
                        // Adapter and view changes run on the UI thread; the adapter is checked
                        // again because onDestroy may have run during the wait.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter == null) {
                                    return;
                                }
                                adapter.reInit();
                                allowExit = true;
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                }
            }).start();
            // Cleared right after the thread starts, so later resumes do not show the loader or
            // start another wait.
            isFirst = false;
        }
    }

    /**
     * 下载监听
     */
    private OfflineMapManager.OfflineMapDownloadListener offlineMapDownloadListener = new OfflineMapManager.OfflineMapDownloadListener() {
        @Override
        public void onDownload(int status, int process, String fileName) {
            // A finished download (progress 100) rebuilds the adapter's data, while partial
            // progress only redraws rows; storage is refreshed on every call as files grow.
            if (process == 100) {
                adapter.reInit();
            } else {
                adapter.notifyDataSetChanged();
            }
            refreshStorageStatus();

        }

        @Override
        public void onCheckUpdate(boolean hasNew, String name) {

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRemove(boolean success, String name, String describe) {
            // A removal changes both the list and the free space, so both are rebuilt.
            adapter.reInit();
            refreshStorageStatus();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is destroyed and unlinked, and the adapter nulled, which also ends the
        // polling loop in the background thread.
        if (adapter != null && adapter.offlineMapManager != null) {
            adapter.offlineMapManager.destroy();
            adapter.offlineMapManager = null;
        }
        offlineMapDownloadListener = null;
        adapter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed here; backEvent decides whether the activity finishes.
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backEvent() {
        if (allowExit) {
            finish();
        }else {
            CommonToast.ShowLongToast("数据加载中请稍等...");
        }
    }

}
