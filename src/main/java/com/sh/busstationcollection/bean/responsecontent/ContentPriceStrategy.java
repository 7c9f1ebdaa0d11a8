/*
 * Plain payload carried by ResponsePriceStrategy: two int fields, isaccess and count, with no
 * logic.
 */
package com.sh.busstationcollection.bean.responsecontent;

public class ContentPriceStrategy {
    /**
     * "isaccess":1,//是否允许开启价格管理 ；1true可以 2不可以
     */
    public int isaccess;
    public int count;
}
