/*
 * Handles the routed logic that deletes one captured photo and rolls back the collection state
 * that depended on it. The photo comes in through setParams, and run branches on its photoType:
 * type 27 photos belong to a stop board, types 21 and 22 to the front and reverse of a station,
 * and any other type is only removed from the database. When the last photo of a board or station
 * side is gone, the matching status is reset to 0 and further routed logics adjust line counts and
 * save the station.
 */
package com.sh.collectiondata.ui.activity.logic

import android.text.TextUtils

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.ILogicHandler
import com.prinefen.router.logic.LogicResult
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.collectiondata.ui.activity.observable.LineObservable

@Logic("点采任务.删除图片")
class DeletePhotoLogic : BaseAsynLogic(){
    var stationPhoto:StationPhoto? = null

    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        // The cast is not nullable, so a missing or wrongly typed "stationPhoto" entry throws here
        // rather than leaving the field null.
        stationPhoto=params["stationPhoto"] as StationPhoto
    }

    override fun run() {
       val stationPhoto = this.stationPhoto
       if (stationPhoto!=null){
           // A type 27 board is reset only when no photo is left for it; the board is found by
           // newStopBoardId when that is set, else by stopBoardId.
           if (stationPhoto.photoType==27){
               DBManager.deleteStopPhotoById(stationPhoto.id)
               if (TextUtils.isEmpty(stationPhoto.newStopBoardId)){
                   var stationPhotoTemp=DBManager.queryStopPhotoByStopBoardId(stationPhoto.stopBoardId)
                   // Other photos still point at this board, so it stays marked as captured.
                   if (stationPhotoTemp.size==0){
                       var stopBoard=DBManager.queryStopBoardByTaskLineId(stationPhoto.stopBoardId)
                       if (stopBoard.size>0){
                           // Status 0 marks the board as not yet photographed; observers are told
                           // only after the row is saved.
                           stopBoard[0].boardStatus=0


                           DBManager.updateStopBoard(stopBoard[0])
                           LineObservable.getLineObervable().postLineChange(stopBoard[0])

                           val queryStationBoard = DBManager.queryStation(stopBoard[0].stationId)
                           if (queryStationBoard!=null){
                               val hashmap= HashMap<String,Any>()
                               hashmap["num"]=-1
                               hashmap["stopTaskId"]=stopBoard[0].stopTaskId
                               // The task's line count is lowered by one first; only in its
                               // callback is the station's mustCollectLineNumOver cut by one, e.g.
                               // 4 becomes 3, and the station saved.
                               LogicRouter.asynExecute("点采任务.线路.更改实拍线路数", hashmap, object : ILogicHandler {
                                   override fun onResponse(logicResult: LogicResult) {
                                       if (queryStationBoard.size==0)
                                           return
                                       queryStationBoard[0].mustCollectLineNumOver = queryStationBoard[0].mustCollectLineNumOver - 1
                                       val map: HashMap<String, Any> = HashMap()
                                       map["station"] = queryStationBoard[0]
                                       LogicRouter.asynExecute("点采任务.站桩.更新站桩", map)
                                   }
                               })
                           }
                       }
                   }

               }else{
                 // Same rollback as above, keyed by the new board id for boards added during
                 // collection.
                 var list1=  DBManager.queryStopPhotoByNewStopBoardId(stationPhoto.newStopBoardId)
                  if (list1.size==0){
                      var list=DBManager.queryStopBoardBynewStopBoardId(stationPhoto.newStopBoardId)
                      if (list.size>0){
                          list[0].boardStatus=0


                          DBManager.updateStopBoard(list[0])
                          LineObservable.getLineObervable().postLineChange(list[0])

                          val stationBoard = DBManager.queryStation(list[0].stationId)
                          if (stationBoard != null) {
                              val hashmap= HashMap<String,Any>()
                              hashmap["num"]=-1
                              hashmap["stopTaskId"]=list[0].stopTaskId
                              LogicRouter.asynExecute("点采任务.线路.更改实拍线路数", hashmap, object : ILogicHandler {
                                  override fun onResponse(logicResult: LogicResult) {
                                      if (stationBoard.size==0)
                                          return
                                      stationBoard[0].mustCollectLineNumOver = stationBoard[0].mustCollectLineNumOver - 1
                                      val map: HashMap<String, Any> = HashMap()
                                      map["station"] = stationBoard[0]
                                      LogicRouter.asynExecute("点采任务.站桩.更新站桩", map)
                                  }
                              })
                          }
                      }
                  }
                }
           }else if(stationPhoto.photoType==21||stationPhoto.photoType==22){
               DBManager.deleteStopPhotoById(stationPhoto.id)
            // The cache key is the type followed by the station id, e.g. type 21 and station 8
            // give "218"; a non-empty cached list means other photos of that side remain, so the
            // station is left as it is.
            var list=cacheStationPhotoList[stationPhoto.photoType.toString()+stationPhoto.stationId]
               if (list!=null){
                   if (list.size>0)
                       return
               }
               var stationBoard= DBManager.queryStation(stationPhoto.stationId)
                if (stationBoard!=null&&stationBoard.size>0){
                    // 21 resets the front photo state, 22 the reverse.
                    if (21==stationPhoto.photoType){
                        stationBoard[0].frontPhotoState=0
                    }else{
                        stationBoard[0].reversePhotoState=0
                    }
                    val map: HashMap<String, Any> = HashMap()
                    map["station"] = stationBoard[0]
                    LogicRouter.asynExecute("点采任务.站桩.更新站桩", map)
                }

           }else{
               DBManager.deleteStopPhotoById(stationPhoto.id)
           }
       }
    }
}
