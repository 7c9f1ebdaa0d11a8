package com.sh.collectiondata.bean;

/**
 * One banner of the header data (ContentHeaderData.list); nothing in the app reads its fields yet.
 */
public class BannerDTO {
}
