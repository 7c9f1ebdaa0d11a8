/*
 * Pairs an orientation string with a long time value.
 */
package com.sh.collection.busline.bean;

public class OrientationBean {
    public String orientation;
    public long   time;
}
