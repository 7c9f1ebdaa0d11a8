package com.data.carrier_v5.utils;

import android.os.SystemClock;

import com.data.carrier_v5.bean.Cgi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tracks how long each cell has kept the same signal value, keyed by cell identity.
 */
public final class CellAgeEstimator {
    private static final long CGI_GC_INTERVAL = 60000;
    private long lastCgiGcTime = 0;
    private HashMap<Long, Cgi> mHistoricalCellList = new HashMap();

    /**
     * Returns seconds since this cell's signal last changed, or 0 for an invalid, new or changed
     * cell. The new cell always replaces the stored one and carries the old timestamp forward when
     * the signal is unchanged. Stored at 10,000 ms and seen again at 25,500 ms with the same
     * signal gives 15.
     */
    public final long getCellAge(Cgi cell) {
        if (cell == null || !cell.isValid) {
            return 0;
        }
        HashMap<Long, Cgi> friendsTable = this.mHistoricalCellList;
        long cellKey = 0;
        // Types 1, 3 and 4 key on lac/cid, and type 2 on nid/bid. Any other type keeps key 0 and
        // shares one entry.
        switch (cell.type) {
            case 1:
            case 3:
            case 4:
                cellKey = getCellKey(cell.getLac(), cell.getCid());
                break;
            case 2:
                cellKey = getCellKey(cell.getNid(), cell.getBid());
                break;
        }
        Cgi historicalCell = friendsTable.get(Long.valueOf(cellKey));
        if (historicalCell == null) {
            cell.mLastUpdateTimeMills = SystemClock.elapsedRealtime();
            friendsTable.put(Long.valueOf(cellKey), cell);
            return 0;
        } else if (historicalCell.getSig() != cell.getSig()) {
            cell.mLastUpdateTimeMills = SystemClock.elapsedRealtime();
            friendsTable.put(Long.valueOf(cellKey), cell);
            return 0;
        } else {
            cell.mLastUpdateTimeMills = historicalCell.mLastUpdateTimeMills;
            friendsTable.put(Long.valueOf(cellKey), cell);
            return (SystemClock.elapsedRealtime() - historicalCell.mLastUpdateTimeMills) / 1000;
        }
    }

    /**
     * Runs at most once per CGI_GC_INTERVAL (60 s), or on the first call after creation or
     * destroy. Rebuilds the table from currentCells only, so cells not seen now are dropped.
     * Entries in currentCells must be non-null.
     */
    public final void mayGcUnusedCgi(ArrayList<? extends Cgi> currentCells) {
        if (currentCells != null) {
            // unknown cell types reuse the key of the previous cell
            long cellKey = 0;
            int i;
            long now = SystemClock.elapsedRealtime();
            if (this.lastCgiGcTime <= 0 || now - this.lastCgiGcTime >= CGI_GC_INTERVAL) {
                HashMap<Long, Cgi> friendsTable = this.mHistoricalCellList;
                int count = currentCells.size();
                // Carry timestamps onto the current cells before the table is cleared. Cells with
                // no history keep their own mLastUpdateTimeMills.
                for (i = 0; i < count; i++) {
                    Cgi cell = (Cgi) currentCells.get(i);
                    if (cell.isValid) {
                        switch (cell.type) {
                            case 1:
                            case 3:
                            case 4:
                                cellKey = getCellKey(cell.lac, cell.cid);
                                break;
                            case 2:
                                cellKey = getCellKey(cell.nid, cell.bid);
                                break;
                        }
                        Cgi historicalCell = friendsTable.get(Long.valueOf(cellKey));
                        if (historicalCell != null) {
                            if (historicalCell.getSig() == cell.getSig()) {
                                cell.mLastUpdateTimeMills = historicalCell.mLastUpdateTimeMills;
                            } else {
                                cell.mLastUpdateTimeMills = now;
                            }
                        }
                    }
                }
                // Only valid current cells survive the rebuild.
                friendsTable.clear();
                count = currentCells.size();
                i = 0;
                while (true) {
                    if (i >= count) {
                        break;
                    }
                    Cgi cell2 = (Cgi) currentCells.get(i);
                    if (cell2.isValid) {
                        switch (cell2.type) {
                            case 1:
                            case 3:
                            case 4:
                                cellKey = getCellKey(cell2.getLac(), cell2.getCid());
                                break;
                            case 2:
                                cellKey = getCellKey(cell2.getNid(), cell2.getBid());
                                break;
                        }
                        friendsTable.put(Long.valueOf(cellKey), cell2);
                    }
                    i++;
                }
                this.lastCgiGcTime = now;
            }
        }
    }

    /**
     * Resetting lastCgiGcTime makes the next mayGcUnusedCgi run at once.
     */
    public final void destroy() {
        this.mHistoricalCellList.clear();
        this.lastCgiGcTime = 0;
    }

    /**
     * Keeps the low 16 bits of each id: a goes to bits 32-47 and b to bits 0-15. a=0x1234,
     * b=0x10005 gives 0x0000123400000005, so ids that differ only above bit 15 collide.
     */
    private final long getCellKey(int a, int b) {
        return ((((long) a) & 65535) << 32) | (((long) b) & 65535);
    }
}
