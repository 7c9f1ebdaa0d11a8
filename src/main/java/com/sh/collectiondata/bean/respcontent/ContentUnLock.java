package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

/**
 * 所有未锁定的任务
 * 
 *
 */
public class ContentUnLock {
	// 周边任务
	@SerializedName("taskReleaseCount")
	public int taskReleaseCount;

	// 我发布的任务
	@SerializedName("myReleaseCount")
	public int myReleaseCount;
}
