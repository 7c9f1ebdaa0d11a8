package com.sh.collectiondata.bean;

import java.util.List;

/**
 * Groups a list of Photo objects under one photo type number.
 */
public class PhotoListDto {
	public int photoType;
	public List<Photo> list;
}
