package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target holding counts of unaudited and audited items plus a system time stored as a long.
 */
public class StationUnSubmitCount {

	@SerializedName("unAuditCount")
	public int unAuditCount;
	
	@SerializedName("auditedCount")
	public int auditedCount;
	
	@SerializedName("systemTime")
	public long systemTime;
	
}
