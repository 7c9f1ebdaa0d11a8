package com.sh.collectiondata.bean;

import java.util.List;

/**
 * Groups a list of StationPhoto objects under one photo type number.
 */
public class StationPhotoListDto {
	public int photoType;
	public List<StationPhoto> list;
}
