/*
 * Builds the lookup table from a string key to the AbstractLogic subclass that handles that
 * action. Keys name a screen or task and an action, with levels joined by dots, as in 点采任务.线路.新增.
 * Each call to map() returns a new HashMap, so one caller's changes are not seen by another.
 */
package com.autonavi.router.logic;

import com.prinefen.router.logic.AbstractLogic;
import com.sh.collectiondata.service.DeletePicLogic;
import com.sh.collectiondata.ui.activity.logic.DeletePhotoLogic;
import com.sh.collectiondata.ui.activity.logic.PointAddLineLogic;
import com.sh.collectiondata.ui.activity.logic.PointAddStationLogic;
import com.sh.collectiondata.ui.activity.logic.PointDeleteNewStationLogic;
import com.sh.collectiondata.ui.activity.logic.PointLineChangeLogic;
import com.sh.collectiondata.ui.activity.logic.PointRemoveLineLogic;
import com.sh.collectiondata.ui.activity.logic.PointStationChangeLogic;
import com.sh.collectiondata.ui.activity.logic.PointUpdateLineLogic;
import com.sh.collectiondata.ui.activity.logic.PointUpdateStationLogic;
import com.sh.collectiondata.ui.activity.logic.PointUpdateStopTaskLogic;
import com.sh.collectiondata.ui.activity.logic.RefreshStationMessageLogic;
import com.sh.collectiondata.ui.fragment.model.logic.ChoseTaskLogic;
import com.sh.collectiondata.ui.fragment.model.logic.CityLigic;
import com.sh.collectiondata.ui.fragment.model.logic.LockBuslineLogic;
import com.sh.collectiondata.ui.fragment.model.logic.QueryBatchLogic;
import com.sh.collectiondata.ui.fragment.model.logic.QueryTaskListLogic;

import java.util.HashMap;
import java.util.Map;

public class AptLogicMap {

    public static Map<String, Class<? extends AbstractLogic>> map() {
        // A HashMap created with capacity 17 gets a table of 32 and a threshold of 24 at the 0.75
        // load factor, so filling it with 17 entries never resizes.
        Map<String, Class<? extends AbstractLogic>> map = new HashMap<>(17);
        // All 17 keys are distinct; a repeated key would silently replace the class stored
        // earlier.
        map.put("站点任务.提交.删除照片", DeletePicLogic.class);
        map.put("点采任务.删除图片", DeletePhotoLogic.class);
        map.put("点采任务.线路.新增", PointAddLineLogic.class);
        map.put("点采任务.站桩.新增", PointAddStationLogic.class);
        map.put("点采任务.站桩.删除新站桩", PointDeleteNewStationLogic.class);
        map.put("点采任务.线路.更改实拍线路数", PointLineChangeLogic.class);
        map.put("点采任务.线路.删除", PointRemoveLineLogic.class);
        map.put("点采任务.线路.更改实拍站桩数", PointStationChangeLogic.class);
        map.put("点采任务.线路.更新数据", PointUpdateLineLogic.class);
        map.put("点采任务.站桩.更新站桩", PointUpdateStationLogic.class);
        map.put("点采任务.更新任务", PointUpdateStopTaskLogic.class);
        map.put("点采任务.刷新整体信息", RefreshStationMessageLogic.class);
        // The next four keys have a single level with no dot; the last one adds one level in front
        // of its action.
        map.put("选择公交线路", ChoseTaskLogic.class);
        map.put("查询城市列表", CityLigic.class);
        map.put("抢公交任务", LockBuslineLogic.class);
        map.put("批次任务查询", QueryBatchLogic.class);
        map.put("首页.查询任务列表", QueryTaskListLogic.class);
        return map;
    }
}
