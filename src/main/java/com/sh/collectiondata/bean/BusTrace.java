/*
 * Holds one trace point as two public doubles, x and y, with no behaviour of its own.
 */
package com.sh.collectiondata.bean;

public class BusTrace {
    public double y;
    public double x;
}
