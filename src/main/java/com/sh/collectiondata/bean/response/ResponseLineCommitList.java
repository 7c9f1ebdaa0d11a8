/*
 * Committed line data with code, message and status.
 */
package com.sh.collectiondata.bean.response;

import com.sh.collectiondata.bean.respcontent.ContentLineCommited;

/**
 * Has no base class or annotations, so JSON keys must equal the field names.
 */
public class ResponseLineCommitList   {

	public String code;
	public String message;
	public String status;
	public ContentLineCommited data;

}
