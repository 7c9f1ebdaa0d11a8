/*
 * Checks how SubwayStateUtil sets a board's boardStatus (0 untouched, 1 done, 2 begun) from the
 * StationPhoto rows and remark stored for it. Each test builds boards with board and photo rows
 * with photos against one StopTask that storeTask inserts and dropTask removes. Every dealSubway…
 * call reads the database afresh.
 */
package com.sh.collectiondata.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.gson.Gson;
import com.sh.collectiondata.bean.Depart;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Map;

/** When a subway task's rows count as done (1), begun (2) or untouched (0), from the photos and remark the
 *  phone's tables hold for them: the task screen shows "已完成" and lets the task be submitted only at 1. */
@RunWith(RobolectricTestRunner.class)
public class SubwayStateUtilTest {

    /** An exit's remark as a claim stores it (SubwayWrapper), and with the exit pinned on the map. */
    private static final String EXIT = "{\"property\":\"property_all\",\"remark\":\"\",\"location\":\"\",\"direct\":\"direct_ground\"}";
    /**
     * PINNED differs from EXIT only in its location field.
     */
    private static final String PINNED = EXIT.replace("\"location\":\"\"", "\"location\":\"39.90712;116.37378\"");

    /**
     * Inserted before each test; board and photos key their rows by its id.
     */
    private StopTask task;

    @Before
    public void storeTask() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        task = new StopTask();
        task.taskStationId = 3904;
        task.userName = "collector01";
        // Two lines separated by ";": the base information needs an hours photo (type 8) for each
        // of them.
        task.subwayLine = "1号线;2号线";
        DBManager.insertStopTask(task);
    }

    @After
    public void dropTask() {
        // Photos and boards are deleted before their task.
        DBManager.deleteStopPhotoByStopTaskId(task.id);
        DBManager.deleteStopBoard(task.id);
        DBManager.deleteStopTask(task.id);
    }

    @Test
    public void anExistingExitIsDoneWithEveryPartPhotographedFourViewsAndItsPlacePinned() {
        // No photos and an empty remark give 0.
        StopBoard exit = board(1, EXIT);
        SubwayStateUtil.dealSubwayExistState(exit);
        assertEquals(0, exit.boardStatus);

        // Parts 9, 11 and 12 get one photo each and part 10 gets three. With the exit pinned the
        // status is 2, because part 13 has no photo yet.
        photos(exit, 9, 1, null);
        photos(exit, 10, 3, null);
        photos(exit, 11, 1, null);
        photos(exit, 12, 1, null);
        exit.remark = PINNED;
        SubwayStateUtil.dealSubwayExistState(exit);
        assertEquals(2, exit.boardStatus);
        photos(exit, 13, 1, null);
        SubwayStateUtil.dealSubwayExistState(exit);
        assertEquals(2, exit.boardStatus); // three views of part 10 are one short
        // Part 10 now has four views, and every part from 9 to 13 has a photo, so the status is 1.
        photos(exit, 10, 1, null);
        SubwayStateUtil.dealSubwayExistState(exit);
        assertEquals(1, exit.boardStatus);
        exit.remark = EXIT;
        SubwayStateUtil.dealSubwayExistState(exit);
        assertEquals(2, exit.boardStatus); // not pinned

        // A non-empty remark alone makes the exit begun, with no photos at all.
        StopBoard noted = board(1, EXIT.replace("\"remark\":\"\"", "\"remark\":\"出口封闭\""));
        SubwayStateUtil.dealSubwayExistState(noted);
        assertEquals(2, noted.boardStatus);
    }

    @Test
    public void aNewExitIsDoneWithFourViewsOneSecondPartAndItsPlacePinned() {
        // Pinned, with three views of part 10 and one of part 11, gives 2; a fourth view of part
        // 10 brings it to 1.
        StopBoard exit = board(1, PINNED);
        photos(exit, 10, 3, null);
        photos(exit, 11, 1, null);
        SubwayStateUtil.dealSubwayNewAddState(exit);
        assertEquals(2, exit.boardStatus);
        photos(exit, 10, 1, null);
        SubwayStateUtil.dealSubwayNewAddState(exit);
        assertEquals(1, exit.boardStatus);

        StopBoard empty = board(1, EXIT);
        photos(empty, 9, 2, null); // a part a new exit doesn't have
        SubwayStateUtil.dealSubwayNewAddState(empty);
        assertEquals(0, empty.boardStatus);
    }

    @Test
    public void theBaseInformationIsDoneWithItsThreeMapsAndTheHoursOfEveryLine() {
        Map<String, String> remark = new HashMap<>();
        remark.put("base_remark", "");
        remark.put("depart_remark", "");
        // The base board's remark is JSON with base_remark and depart_remark, both empty here.
        StopBoard base = board(0, new Gson().toJson(remark));
        SubwayStateUtil.dealSubwayBaseState(task, base);
        assertEquals(0, base.boardStatus);

        // All three maps (5, 6, 7) are photographed, but the hours (type 8) only for 1号线.
        photos(base, 5, 1, null);
        photos(base, 6, 1, null);
        photos(base, 7, 1, null);
        photos(base, 8, 1, "1号线");
        SubwayStateUtil.dealSubwayBaseState(task, base);
        assertEquals(2, base.boardStatus); // 2号线's hours are missing
        photos(base, 8, 1, "2号线");
        SubwayStateUtil.dealSubwayBaseState(task, base);
        assertEquals(1, base.boardStatus);

        // A Depart row alone makes the base begun.
        StopBoard departed = board(0, new Gson().toJson(remark));
        Depart depart = new Depart();
        depart.setStopTaskId(task.id);
        depart.setInfo("{\"line\":\"1号线\",\"time\":\"工作日\",\"depart\":4}");
        DBManager.addDepart(depart);
        SubwayStateUtil.dealSubwayBaseState(task, departed);
        // The Depart row is removed before the assertion, so a failure cannot leave it behind for
        // other tests.
        DBManager.deleteDepartById(depart.getId());
        assertEquals(2, departed.boardStatus);
    }

    /**
     * Type 0 is the base information board and type 1 an exit board; the insert stores the board,
     * and its id is used for photos.
     */
    private StopBoard board(int subwayInfoType, String remark) {
        StopBoard board = new StopBoard();
        board.stopTaskId = task.id;
        board.subwayInfoType = subwayInfoType;
        board.keyName = subwayInfoType == 0 ? "西单" : "西单A口";
        board.remark = remark;
        DBManager.insertStopBoard(board);
        return board;
    }

    private void photos(StopBoard board, int type, int count, String lineName) {
        for (int i = 0; i < count; i++) {
            StationPhoto photo = new StationPhoto();
            photo.stopTaskId = task.id;
            photo.stopBoardId = board.id;
            photo.photoType = type;
            photo.lineName = lineName;
            // The file name combines board id, type and index, so every photo of a board is
            // distinct.
            photo.fileName = "3904_" + board.id + "_" + type + "_" + i + ".jpg";
            photo.time = System.currentTimeMillis();
            DBManager.insertStopPhoto(photo);
        }
    }
}
