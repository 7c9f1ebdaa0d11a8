/*
 * Claims the seeded line through LineRun, opens its first station and photographs the start stop:
 * three shots into the first grid and one each into two others, each a tap on a grid cell followed
 * by LineRun.shoot, which drives the camera screen and hands its result back. The station checkbox
 * and the confirm button then save the stop. The checks read the saved stop and its photos back
 * from StationDBManager and PhotoDB through the task's myId.
 */
package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.db.busline.StationDBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.collectiondata.ui.activity.busline.fragment.BusLineStartFragment;
import com.sh.paipai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start stop of a claimed line, photographed with the device's camera and saved into the app's tables. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusLineCollectTest {

    @Test
    public void startStopIsPhotographedAndSaved() throws Exception {
        // start resets the stub server, grants permissions, registers a back camera, clears the
        // line tables and logs in before anything is claimed.
        LineRun run = new LineRun().start();
        BusLineActivity screen = run.claimAndOpen();
        LineRun.openStation(screen, 0);
        View start = LineRun.tab(screen, BusLineStartFragment.class);
        // Each slot is tapped before its shot, because the tap starts the camera request that
        // shoot consumes.
        for (int slot = 0; slot < 3; slot++) {
            LineRun.tapPhoto(start, R.id.rv_zdqjz, slot);
            run.shoot(screen);
        }
        LineRun.tapPhoto(start, R.id.rv_cljzz, 0);
        run.shoot(screen);
        LineRun.tapPhoto(start, R.id.rv_clnjz, 0);
        run.shoot(screen);
        ((CheckBox) start.findViewById(R.id.cb_station)).setChecked(true);
        LineRun.click(start, R.id.tv_sure);

        // Only the latest toast is read, so it is checked right after the save, before the tables.
        assertEquals("数据保存成功", ShadowToast.getTextOfLatestToast());
        List<BusLineTaskVO.BusLineTaskStationBO> stops =
                StationDBManager.INSTANCE.queryStationList(screen.getBusLineTaskVO().taskMyId);
        assertEquals("东单", stops.get(0).stationName);
        // Status 2 is what the saved start stop reads back as.
        assertEquals(2, stops.get(0).collectStatus);
        // Three photos of type 104 and one of type 108 come out of the five shots; the fifth is
        // not counted here.
        assertEquals(3, PhotoDB.getInstance().getPicsByStopIdAndType(stops.get(0).taskStationId, 104).size());
        assertEquals(1, PhotoDB.getInstance().getPicsByStopIdAndType(stops.get(0).taskStationId, 108).size());
    }
}
