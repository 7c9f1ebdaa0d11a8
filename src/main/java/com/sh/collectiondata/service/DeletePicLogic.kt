/*
 * Deletes a stop task's photo files from a given directory. run gathers StationPhoto records from
 * DBManager for the task's stations and stop boards, then deletePic removes each file in the
 * directory whose path matches one of them. setParams must run first, because run and every helper
 * read task and file with !!. A collType of 1 or 2 collects every station and board of the task,
 * and any other value walks the stations one by one.
 */
package com.sh.collectiondata.service

import android.text.TextUtils

import com.prinefen.router.logic.BaseSyncLogic
import com.prinefen.router.logic.LogicResult
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.db.station.DBManager

import java.io.File

/**
 * 站点任务.提交.删除照片
 */
@Logic("站点任务.提交.删除照片")
class DeletePicLogic : BaseSyncLogic() {
	var task: StopTask? = null//任务
	var file: File? = null//照片所在目录

	override fun setParams(params: Map<Any, Any>) {
		super.setParams(params)
		// A missing entry, or an entry of another type, makes these casts throw.
		task = params["task"] as StopTask
		file = params["file"] as File
	}

	override fun run(): LogicResult {
		val stationLbName = ArrayList<StationPhoto>()//记录需要删除的照片
		// Types 1 and 2 run identical code.
		when (task!!.collType) {
			2
			-> {

				//添加站点照片
				stationLbName.addAll(clearStationPic())
				//添加站牌
				stationLbName.addAll(clearStopBorad())
			}
			1
			-> {
				//添加站点照片
				stationLbName.addAll(clearStationPic())
				//添加站牌
				stationLbName.addAll(clearStopBorad())
			}
			else
			-> {
				//查询所有站点
				val list = DBManager.queryStation(task!!.id)
				// A station whose hasStation is 1 contributes its own photos and the photos of all
				// its boards. Any other station contributes only those of its boards whose
				// isCollect is 1.
				for (s in list) {
					if (s.hasStation == 1) {
						stationLbName.addAll(clearStationPic(s))
						stationLbName.addAll(clearStopBorad(s))
					} else {
						val stopBoardList =
							DBManager.queryStopBoardByStationid(s.boardId)
						for (b in stopBoardList) {
							if (b.isCollect == 1) {
								//添加站牌
								stationLbName.addAll(clearStopBorad(b))
							}
						}
					}

				}
			}
		}

		deletePic(stationLbName)

		return LogicResult(4, null, "")
	}

	/**
	 * 清除站点照片
	 */
	private fun clearStationPic(): ArrayList<StationPhoto> {
		val stationList = DBManager.queryStation(task!!.id)
		val stationLbName = ArrayList<StationPhoto>()//记录需要删除的照片
		for (s in stationList) {
			stationLbName.addAll(clearStationPic(s))
		}
		return stationLbName


	}

	/**
	 * Collects the station's photos of types 21 to 24 by querying each type separately with the
	 * station's boardId.
	 */
	private fun clearStationPic(s: Station): ArrayList<StationPhoto> {
		val stationLbName = ArrayList<StationPhoto>()//记录需要删除的照片
		stationLbName.addAll(
			DBManager.queryStopPhotoByStationId(
				s.boardId,
				21
			)
		)
		stationLbName.addAll(
			DBManager.queryStopPhotoByStationId(
				s.boardId,
				22
			)
		)
		stationLbName.addAll(
			DBManager.queryStopPhotoByStationId(
				s.boardId,
				23
			)
		)
		stationLbName.addAll(
			DBManager.queryStopPhotoByStationId(
				s.boardId,
				24
			)
		)
		return stationLbName
	}

	/**
	 * 清除站牌照片
	 */
	private fun clearStopBorad(): ArrayList<StationPhoto> {
		val stationLbName = ArrayList<StationPhoto>()//记录需要删除的照片
		val stopBoardList = DBManager.queryStopBoard(task!!.id)
		for (s in stopBoardList) {
			// A board with no newStopBoardId has its photos looked up by taskLineId, otherwise by
			// newStopBoardId. The two overloads below apply the same rule to a single board and to
			// the boards of one station.
			if (TextUtils.isEmpty(s.newStopBoardId)) {
				stationLbName.addAll(DBManager.queryStopPhotoByStopBoardId(s.taskLineId))
			} else {
				stationLbName.addAll(DBManager.queryStopPhotoByNewStopBoardId(s.newStopBoardId))
			}
		}
		return stationLbName
	}

	private fun clearStopBorad(s: StopBoard): ArrayList<StationPhoto> {
		val stationLbName = ArrayList<StationPhoto>()//记录需要删除的照片
		if (TextUtils.isEmpty(s.newStopBoardId)) {
			stationLbName.addAll(DBManager.queryStopPhotoByStopBoardId(s.taskLineId))
		} else {
			stationLbName.addAll(DBManager.queryStopPhotoByNewStopBoardId(s.newStopBoardId))
		}

		return stationLbName
	}

	private fun clearStopBorad(station: Station): ArrayList<StationPhoto> {
		val stationLbName = ArrayList<StationPhoto>()//记录需要删除的照片
		val stopBoardList =
			DBManager.queryStopBoardByStationid(station.boardId)
		for (b in stopBoardList) {
			if (TextUtils.isEmpty(b.newStopBoardId)) {
				stationLbName.addAll(DBManager.queryStopPhotoByStopBoardId(b.taskLineId))
			} else {
				stationLbName.addAll(
					DBManager.queryStopPhotoByNewStopBoardId(
						b.newStopBoardId
					)
				)
			}
		}

		return stationLbName
	}

	/**
	 * 删除照片
	 */
	private fun deletePic(stationLbName: ArrayList<StationPhoto>) {
		// listFiles returns null when file is not a readable directory, and then nothing is
		// deleted. Only entries directly inside the directory are checked.
		val deleteFiles = file!!.listFiles() ?: return
		for (f in deleteFiles) {
			var b = false
			for (i in 0 until stationLbName.size) {
				// A file matches when its absolute path equals a record's fileName, or that name
				// with every _small removed. So a record /d/p_small.jpg deletes both
				// /d/p_small.jpg and /d/p.jpg. The comparison is exact text, so fileName must hold
				// the same absolute path form.
				if (f.absolutePath == stationLbName[i].fileName ||
					f.absolutePath == stationLbName[i].fileName
						.replace("_small".toRegex(), "")
				) {
					b = true
					break
				}
			}
			if (b) {
				f.delete()
			}
		}

	}


}
