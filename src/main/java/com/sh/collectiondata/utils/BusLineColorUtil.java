/*
 * Gives each bus line ID a fixed slot index into two parallel twelve-entry lists, one of color
 * resource IDs and one of marker drawable IDs, so a line keeps the same color and marker while
 * this instance lives. A new ID takes the slot stored in SharedPreferences, which then advances
 * and wraps to zero. getBatchColor and getBatchResource share both the map and the counter, so a
 * line first seen by either call gets the same index in both lists.
 */
package com.sh.collectiondata.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 公交线路标记颜色,覆盖物颜色工具类，保证每条线获取到的颜色固定
 */

public class BusLineColorUtil {

    /**
     * Single shared instance; later calls return it and ignore their Context argument.
     */
    private static BusLineColorUtil busLineColorUtil;
    private List<Integer> colorList;
    private List<Integer> resourceList;
    private static Context context;
    private final String spName = "BATCH_COLOR";
    /**
     * Maps line ID to slot index, not to a color, and lives only in memory, so a new instance
     * starts with it empty.
     */
    private HashMap<String, Integer> colorMap = new HashMap<>();

    public static BusLineColorUtil getBusLineColorUtil(Context context) {
        if (busLineColorUtil != null)
            return busLineColorUtil;
        busLineColorUtil = new BusLineColorUtil(context);
        return busLineColorUtil;
    }

    private BusLineColorUtil(Context context) {
        colorList = new ArrayList<>();
        resourceList = new ArrayList<>();
        BusLineColorUtil.context = context;
        // Both lists must be filled before any lookup, and the stored counter is reset to 0 so
        // slot numbering restarts with each new instance.
        initBgColor();
        initResource();
        clearColor();
    }

    /**
     * 获取覆盖物颜色，保证线路坐标获取到的颜色是固定的
     */
    public int getBatchColor(String buslineId) {
        if (colorMap.get(buslineId) != null) {
            int position = colorMap.get(buslineId);
            return colorList.get(position);
        }
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // The counter defaults to 0 when nothing is stored yet.
        Integer currentColor = sp.getInt(spName, 0);
        int color = colorList.get(currentColor);
        colorMap.put(buslineId, currentColor);
        SharedPreferences.Editor editor = sp.edit();
        // Advance and wrap: with twelve entries, index 11 stores 0, so the thirteenth new line
        // reuses slot 0, the same slot as the first line.
        if (currentColor + 1 < colorList.size()) {
            editor.putInt(spName, currentColor + 1);
        } else {
            editor.putInt(spName, 0);
        }
        editor.apply();
        return color;
    }

    /**
     * 获取资源，保证线路坐标获取到的资源是固定的
     */
    public int getBatchResource(String buslineId) {
        if (colorMap.get(buslineId) != null) {
            int position = colorMap.get(buslineId);
            return resourceList.get(position);
        }
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        Integer currentColor = sp.getInt(spName, 0);
        // Uses the same counter key as getBatchColor, so calls to either method take slots from
        // one shared sequence.
        int color = resourceList.get(currentColor);
        colorMap.put(buslineId, currentColor);
        SharedPreferences.Editor editor = sp.edit();
        if (currentColor + 1 < resourceList.size()) {
            editor.putInt(spName, currentColor + 1);
        } else {
            editor.putInt(spName, 0);
        }
        editor.apply();
        return color;
    }

    /**
     * 初始化资源
     */
    private void initResource() {
        resourceList.add(R.drawable.marker_line1);
        resourceList.add(R.drawable.marker_line2);
        resourceList.add(R.drawable.marker_line3);
        resourceList.add(R.drawable.marker_line4);
        resourceList.add(R.drawable.marker_line5);
        resourceList.add(R.drawable.marker_line6);
        resourceList.add(R.drawable.marker_line7);
        resourceList.add(R.drawable.marker_line8);
        resourceList.add(R.drawable.marker_line9);
        resourceList.add(R.drawable.marker_line10);
        resourceList.add(R.drawable.marker_line11);
        resourceList.add(R.drawable.marker_line12);
    }

    /**
     * Entries are color resource IDs, not resolved color values; their order fixes which color
     * each slot index stands for.
     */
    public void initBgColor() {
        colorList.add(R.color.taskline_bg1);
        colorList.add(R.color.taskline_bg2);
        colorList.add(R.color.taskline_bg3);
        colorList.add(R.color.taskline_bg4);
        colorList.add(R.color.taskline_bg5);
        colorList.add(R.color.taskline_bg6);
        colorList.add(R.color.taskline_bg7);
        colorList.add(R.color.taskline_bg8);
        colorList.add(R.color.taskline_bg9);
        colorList.add(R.color.taskline_bg10);
        colorList.add(R.color.taskline_bg11);
        colorList.add(R.color.taskline_bg12);
    }

    /**
     * 清除存储的color值，保证从头获取
     */
    private void clearColor() {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(spName,0);
        editor.apply();
    }
}
