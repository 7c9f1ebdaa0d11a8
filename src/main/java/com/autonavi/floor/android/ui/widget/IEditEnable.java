/*
 * Lets a widget report and switch whether its input can be edited.
 */
package com.autonavi.floor.android.ui.widget;

public interface IEditEnable {
    boolean isEditEnabled();
    void setEditEnabled(boolean editable);
}
