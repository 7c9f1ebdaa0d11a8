// Stand-in for the AMap map SDK: global map settings (the folder of offline map files).
package com.amap.api.maps;

public final class MapsInitializer {
    /** Folder of the offline map files; OfflineMapManager lists the maps stored under it. */
    public static String sdcardDir;

    private MapsInitializer() {
    }
}
