package com.autonavi.collection.newtrace;

/**
 * 分页控制参数
 */
public class PageOptions {
	/**
	 * 每页的大小,默认查询150
	 */
	public int pageSize = 150;

	/**
	 * 用于查询第几页数据，默认为第一页
	 */
	public int pageNo = 1;
}
