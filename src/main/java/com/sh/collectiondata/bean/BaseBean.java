/*
 * Holds one private text field with no accessors declared in this class.
 */
package com.sh.collectiondata.bean;

public class BaseBean {

    private String text;

}
