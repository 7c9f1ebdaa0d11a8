/*
 * Contract for a show/hide animator; getState returns STATE_SHOW or STATE_HIDE.
 */
package com.sh.collectiondata.ui.activity;

public interface AnimateHelper
{
    void show();

    void hide();

    void setStartY(float y);

    int getState();

    void setMode(int mode);

    int STATE_SHOW = 1;
    int STATE_HIDE = 0;
}
