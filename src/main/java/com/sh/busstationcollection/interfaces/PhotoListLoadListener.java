/*
 * Callback contract that reports a loaded count and requests openCarmer; implementers define both
 * actions.
 */
package com.sh.busstationcollection.interfaces;

public interface PhotoListLoadListener {
    void loadedCallBack(int count);
    void openCarmer();
}
