/*
 * Reports whether a server reply string carries one of four SYSTEM_ERROR codes, 0000 to 0003, as
 * the whole string or inside it.
 */
package com.sh.collection.busline.utils;

import com.sh.collection.busline.bean.JudgeType;

public class StokenCheck {
	public static boolean isCheckFail(String serverReturn,JudgeType type){
		boolean isCheckFail = false;
		// JudgeType.equals needs an exact match; any other type accepts the code as a substring.
		// serverReturn must be non-null.
		if(type == JudgeType.equals){
			if(serverReturn.equals("SYSTEM_ERROR_0000") || 
					serverReturn.equals("SYSTEM_ERROR_0001") ||
					serverReturn.equals("SYSTEM_ERROR_0002") ||
					serverReturn.equals("SYSTEM_ERROR_0003")){
				
				isCheckFail = true;
			}
			
		}else{
			if(serverReturn.contains("SYSTEM_ERROR_0000") || 
					serverReturn.contains("SYSTEM_ERROR_0001") ||
					serverReturn.contains("SYSTEM_ERROR_0002") ||
					serverReturn.contains("SYSTEM_ERROR_0003")){
				
				isCheckFail = true;
			}
		}
		return isCheckFail;
	}
}
