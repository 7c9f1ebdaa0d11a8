/*
 * Pairs an integer id with a display name, a selection flag and an integer tag.
 */
package com.sh.collectiondata.bean;

public class IdName {

    public int id;
    public String name;
    public boolean isSelect;
    public int tag;

    public IdName() {

    }

    /**
     * Leaves isSelect at its default of false.
     */
    public IdName(int id, String name, int tag) {
        this.tag = tag;
        this.id = id;
        this.name = name;
    }
}
