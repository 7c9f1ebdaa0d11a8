/*
 * Stores a batch of known stops in the stop_known table inside one transaction, so the rows are
 * committed together or, if any insert throws, rolled back together.
 */
package com.sh.collectiondata.db.busline;

import android.database.sqlite.SQLiteDatabase;

import com.sh.collectiondata.bean.Stop;

import java.util.List;

public class StopKnowDB{
	private DBHelper dataBaseHelper;
	
	public StopKnowDB(){
		dataBaseHelper = DBHelper.getInstance();
	}
	
	public void addStopKnowList(List<Stop> stopKnownList){
		SQLiteDatabase db = null;
		try{
			db = dataBaseHelper.getWritableDatabase();
			if(db != null && db.isOpen()){
				db.beginTransaction();
				String sql = "insert into stop_known (busline_id,stop_id,stop_name,my_id,pointX,pointY) values(?,?,?,?,?,?)";
				for(Stop stop : stopKnownList){
					db.execSQL(sql, new Object[]{stop.buslineId,stop.stopId, stop.stopName,stop.myId,stop.pointX,stop.pointY});
				}
				
				// Reached only after every insert succeeds; endTransaction in the finally block
				// commits when this flag is set and rolls back otherwise.
				db.setTransactionSuccessful();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
	}
}
