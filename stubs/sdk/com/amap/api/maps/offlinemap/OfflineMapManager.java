// Stand-in for the AMap map SDK: the offline map manager, offering the cities of cities.txt and downloading their map files.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The provinces and cities on offer, with their adcodes, are those of cities.txt beside this class. A city's
 * map is fetched from the map server (MAP_URL + adcode + ".dat") into MapsInitializer.sdcardDir/data/map as
 * "<city>.dat", one download at a time, and the listener hears each step (state, percent, city) on the main
 * thread, when the city's state has changed. The downloaded list is made from the map files (names ending in
 * "dat") under that folder, one city each, named after its file, with the adcode of the offered city of that
 * name. Removing a city deletes its file.
 */
public class OfflineMapManager {
    private static final String MAP_URL = "https://offline-map.example/maps/";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    private final ArrayList<OfflineMapProvince> provinces = readProvinces();
    private OfflineMapDownloadListener listener;
    /** Set by pause(): the download under way stops. */
    private volatile boolean paused;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        for (File file : mapFiles()) {
            OfflineMapCity offered = offered(cityName(file));
            cities.add(new OfflineMapCity(cityName(file), offered == null ? "" : offered.getAdcode(), file.length(),
                    OfflineMapCity.STATE_DOWNLOADED, 100));
        }
        return cities;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return provinces;
    }

    /** Queues the download of an offered city; a city not offered fails at once. */
    public void downloadByCityName(final String cityName) {
        final OfflineMapCity city = offered(cityName);
        if (city == null || MapsInitializer.sdcardDir == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownload(OfflineMapCity.STATE_ERROR, 0, cityName);
                    }
                }
            });
            return;
        }
        city.setState(OfflineMapCity.STATE_WAITING, city.getcompleteCode());
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                download(city);
            }
        });
    }

    /** Stops the download under way; downloading the city again starts it anew. */
    public void pause() {
        paused = true;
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
                OfflineMapCity offered = offered(cityName);
                if (success && offered != null) {
                    offered.setState(OfflineMapCity.STATE_NONE, 0);
                }
                if (listener != null) {
                    listener.onRemove(success, cityName, success ? "" : "no map file of " + cityName);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        paused = true;
        downloads.shutdownNow();
    }

    /** Fetches the city's map file into a ".part" file, which becomes "<city>.dat" when whole (see report). */
    private void download(OfflineMapCity city) {
        paused = false;
        File part = new File(mapDir(), city.getCity() + ".part");
        int shown = 0;
        try {
            part.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(MAP_URL + city.getAdcode() + ".dat").openConnection();
            long got = 0;
            long size;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                size = connection.getContentLength();
                report(city, size, OfflineMapCity.STATE_LOADING, 0, null);
                byte[] buffer = new byte[8192];
                for (int n; !paused && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    got += n;
                    int percent = (int) (got * 100 / size);
                    if (percent > shown && percent < 100) {
                        shown = percent;
                        report(city, size, OfflineMapCity.STATE_LOADING, percent, null);
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (paused) {
                part.delete();
                report(city, size, OfflineMapCity.STATE_PAUSED, shown, null);
                return;
            }
            if (got != size) {
                throw new IOException("map file of " + city.getCity() + " not whole: " + got + " of " + size + " bytes");
            }
            report(city, size, OfflineMapCity.STATE_DOWNLOADED, 100, part);
        } catch (IOException e) {
            part.delete();
            report(city, city.getSize(), OfflineMapCity.STATE_ERROR, 0, null);
        }
    }

    /**
     * On the main thread: a whole file ({@code whole}, else null) becomes the city's map file, the city takes the
     * new state, then the listener hears of it; so the downloaded list changes as the listener hears of it.
     */
    private void report(final OfflineMapCity city, final long size, final int state, final int percent,
                        final File whole) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean moved = whole == null || whole.renameTo(new File(mapDir(), city.getCity() + ".dat"));
                city.setSize(size);
                city.setState(moved ? state : OfflineMapCity.STATE_ERROR, moved ? percent : 0);
                if (listener != null) {
                    listener.onDownload(city.getState(), city.getcompleteCode(), city.getCity());
                }
            }
        });
    }

    private OfflineMapCity offered(String cityName) {
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity().equals(cityName)) {
                    return city;
                }
            }
        }
        return null;
    }

    /** The provinces of cities.txt in its order, each city downloaded or not as its map file is there. */
    private static ArrayList<OfflineMapProvince> readProvinces() {
        LinkedHashMap<String, OfflineMapProvince> provinces = new LinkedHashMap<String, OfflineMapProvince>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                OfflineMapManager.class.getResourceAsStream("cities.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (line.startsWith("#") || f.length < 4) {
                    continue;
                }
                OfflineMapProvince province = provinces.get(f[0]);
                if (province == null) {
                    province = new OfflineMapProvince(f[1], f[0], new ArrayList<OfflineMapCity>());
                    provinces.put(f[0], province);
                }
                File file = new File(mapDir(), f[3] + ".dat");
                province.getCityList().add(file.isFile()
                        ? new OfflineMapCity(f[3], f[2], file.length(), OfflineMapCity.STATE_DOWNLOADED, 100)
                        : new OfflineMapCity(f[3], f[2], 0, OfflineMapCity.STATE_NONE, 0));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cities.txt of the offline map manager", e);
        }
        return new ArrayList<OfflineMapProvince>(provinces.values());
    }

    private static File mapDir() {
        return new File(MapsInitializer.sdcardDir + File.separator + "data" + File.separator + "map");
    }

    private static File[] mapFiles() {
        if (MapsInitializer.sdcardDir == null) {
            return new File[0];
        }
        File[] files = mapDir().listFiles();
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
