/*
 * Process-wide mutable maps holding station photo lists and point-task lists by string key, open
 * to any importer.
 */
package com.sh.collectiondata.ui.activity.cache

import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.StationPhoto

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 缓存已经拍过照的站桩信息
 */
var cacheStationPhotoList : HashMap<String, ArrayList<StationPhoto>> = HashMap()
var cacheLineList : HashMap<String, CopyOnWriteArrayList<PointTaskBase>> = HashMap()
