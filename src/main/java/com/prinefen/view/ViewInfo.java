/*
 * Mutable holder of a view's four margins, elevation and height, read by
 * ViewClassAndCallback.ProxyCallback; each setter returns this so calls chain, as in new
 * ViewInfo().setMarginTop(8).setHeight(48).
 */
package com.prinefen.view;

/**
 * Sizes in dp. ProxyCallback multiplies margins and height by PrinefenView.density; elevation is used
 * unscaled.
 */
public class ViewInfo {
    public float marginTop;
    public float marginBottom;
    public float marginStart;
    public float marginEnd;
    /**
     * Applied only when above zero, so the no-argument constructor's 0 leaves the view's elevation
     * unchanged.
     */
    public float elevation;
    /**
     * Also applied only when above zero; margins, by contrast, are always written, so a value of 0
     * sets them to zero.
     */
    public float height;

    public ViewInfo() {
    }

    public ViewInfo(float marginTop, float marginBottom, float marginStart, float marginEnd, float elevation, float height) {
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
        this.elevation = elevation;
        this.height = height;
    }

    public ViewInfo setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public ViewInfo setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    public ViewInfo setMarginStart(float marginStart) {
        this.marginStart = marginStart;
        return this;
    }

    public ViewInfo setMarginEnd(float marginEnd) {
        this.marginEnd = marginEnd;
        return this;
    }

    public ViewInfo setElevation(float elevation) {
        this.elevation = elevation;
        return this;
    }

    public ViewInfo setHeight(float height) {
        this.height = height;
        return this;
    }
}
