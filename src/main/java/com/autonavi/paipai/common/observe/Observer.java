/*
 * Callback that a Subject calls with itself and its new value.
 */
package com.autonavi.paipai.common.observe;

public interface Observer {
    public void dataChange(Subject subject, Object value);
}
