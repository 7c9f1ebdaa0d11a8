/*
 * Pairs a count with a list of BusTrace, using the field names count and list.
 */
package com.sh.collectiondata.bean.respcontent;

import com.sh.collectiondata.bean.BusTrace;

import java.util.List;

public class ContentBusTrace {
    public int count;
    public List<BusTrace> list;
}
