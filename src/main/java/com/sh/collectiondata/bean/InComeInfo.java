package com.sh.collectiondata.bean;

/**
 * Holds one named charge amount together with a code and a color string.
 */
public class InComeInfo {

	public String name;
	public double charge;
	public String code;
	public String color;
}
