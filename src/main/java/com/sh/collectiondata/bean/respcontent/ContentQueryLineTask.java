/*
 * Pairs a count, held as a String, with a list of Busline.
 */
package com.sh.collectiondata.bean.respcontent;

import com.sh.collectiondata.bean.Busline;

import java.util.List;

public class ContentQueryLineTask {

    public String count;
    public List<Busline> list;

}
