/*
 * Replaces SurfaceView's holder with one that returns a real Surface. The same holder object
 * answers both getHolder and getFakeSurfaceHolder, so callbacks the screen registers are the ones
 * the test later fires.
 */
package com.sh.collectiondata.busline;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display for the camera preview: Robolectric's SurfaceView holder has no Surface, and the camera screen
 * starts its preview only on a holder that has one. This holder carries a Surface (over a texture); its callbacks
 * are run by the test as the system runs them when the surface is made.
 */
@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView {
    /**
     * One holder per view, created with the shadow and kept for its life.
     */
    private final PreviewHolder holder = new PreviewHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    static class PreviewHolder extends FakeSurfaceHolder {
        /**
         * Built once per holder, so every getSurface call returns the same Surface.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
