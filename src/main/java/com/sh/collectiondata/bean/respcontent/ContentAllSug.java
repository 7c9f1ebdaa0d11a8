/*
 * Pairs a count with a list of AllSug, using the field names count and list.
 */
package com.sh.collectiondata.bean.respcontent;

import com.sh.collectiondata.bean.AllSug;

import java.util.List;

public class ContentAllSug {
    public int count;
    public List<AllSug> list;
}
