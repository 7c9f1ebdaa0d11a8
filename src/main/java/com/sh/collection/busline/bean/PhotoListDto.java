/*
 * Groups a list of Photo objects under one photo type value.
 */
package com.sh.collection.busline.bean;

import java.util.List;

public class PhotoListDto {
	public List<Photo> list;
	public int photoType;
}
