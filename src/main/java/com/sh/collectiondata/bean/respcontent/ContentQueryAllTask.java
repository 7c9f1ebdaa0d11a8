/*
 * Groups a count with two lists: Busline entries in linelist and StopTask entries in stationlist.
 */
package com.sh.collectiondata.bean.respcontent;

import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.StopTask;

import java.util.List;

public class ContentQueryAllTask {
    public int count;
    public List<Busline> linelist;
    public List<StopTask> stationlist;
}
