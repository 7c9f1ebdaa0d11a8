/*
 * Two matching modes: containment, and equality followed by assignment.
 */
package com.sh.collection.busline.bean;

public enum JudgeType {
    /** 包含关系 */
    contains, 
    /** 相等关系，然后赋值操作 */
    equals;
}
