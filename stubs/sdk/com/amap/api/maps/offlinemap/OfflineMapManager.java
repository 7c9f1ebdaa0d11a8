// Stand-in for the AMap map SDK: the offline map manager, listing the map files already on the device.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * There is no map server behind the stand-in: the downloaded list is made from the map files
 * (names ending in "dat") under MapsInitializer.sdcardDir/data/map, one city each, named after
 * its file; the list of provinces to download from is empty, and a download fails at once.
 * Removing a city deletes its file.
 */
public class OfflineMapManager {
    /** Status passed to onDownload when a download can't be made. */
    private static final int STATUS_ERROR = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        for (File file : mapFiles()) {
            cities.add(new OfflineMapCity(cityName(file), "", file.length(),
                    OfflineMapCity.STATE_DOWNLOADED, 100));
        }
        return cities;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>();
    }

    /** No map data can be fetched here: the listener hears of the failure. */
    public void downloadByCityName(final String cityName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownload(STATUS_ERROR, 0, cityName);
                }
            }
        });
    }

    /** Nothing downloads, so there is nothing to pause. */
    public void pause() {
    }

    /** Deletes the map file of the city and tells the listener whether that worked. */
    public void remove(final String cityName) {
        boolean found = false;
        boolean deleted = true;
        for (File file : mapFiles()) {
            if (cityName(file).equals(cityName)) {
                found = true;
                deleted &= file.delete();
            }
        }
        final boolean success = found && deleted;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemove(success, cityName, success ? "" : "no map file of " + cityName);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    private static File[] mapFiles() {
        if (MapsInitializer.sdcardDir == null) {
            return new File[0];
        }
        File dir = new File(MapsInitializer.sdcardDir + File.separator + "data" + File.separator + "map");
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        ArrayList<File> maps = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith("dat")) {
                maps.add(file);
            }
        }
        File[] sorted = maps.toArray(new File[0]);
        Arrays.sort(sorted);
        return sorted;
    }

    private static String cityName(File file) {
        String name = file.getName();
        String base = name.substring(0, name.length() - "dat".length());
        return base.endsWith(".") ? base.substring(0, base.length() - 1) : base;
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String cityName);

        void onCheckUpdate(boolean hasNew, String cityName);

        void onRemove(boolean success, String cityName, String describe);
    }
}
