/*
 * Pairs a count, held as a String, with a list of Batch.
 */
package com.sh.collectiondata.bean.respcontent;

import com.sh.collectiondata.bean.Batch;

import java.util.List;

public class ContentQueryBatch {

    public String count;
    public List<Batch> list;

}
