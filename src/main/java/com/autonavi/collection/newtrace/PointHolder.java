/*
 * This class maps one database row through the library's annotations: @Table names the table and
 * @Id marks id as the key column. The three setters fill the other columns, and no getters are
 * present.
 */
package com.autonavi.collection.newtrace;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 采集点数据库记录: one row of the "point" table that PointDao writes and queries (id, time, xy,
 * info). The id is set by the database when the row is saved.
 */
@Table(name = "point")
public class PointHolder {
	@Id
	private int id;
	private long time;
	private String xy;
	private String info;

	public void setTime(long time) {
		this.time = time;
	}

	public void setXy(String xy) {
		this.xy = xy;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
