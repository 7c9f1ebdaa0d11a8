/*
 * Base type holding a single public int value that starts at zero.
 */
package com.sh.collection.busline.bean;

/**
 * 基类
 *
 */

public class BasicBean {
    public int intValue = 0;
}
