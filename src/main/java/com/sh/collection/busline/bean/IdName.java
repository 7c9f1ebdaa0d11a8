/*
 * Holds a single public name string.
 */
package com.sh.collection.busline.bean;

public class IdName {
    public String name;
}
