/*
 * Adds a city code string to what IdName provides.
 */
package com.sh.collectiondata.bean;

public class City extends IdName {
    public String adcode;
}
