/*
 * Covers a bus line stop photo. LineRun opens station 0's start tab. Tapping slot 0 of the
 * rv_zdqjz grid and shooting fills the slot, which then shows no placeholder text. Tapping the
 * filled slot again opens NewLookPhotoActivity for a result. There the photo is deleted and
 * confirmed, and the viewer's result is fed back to the line screen; the slot then shows its
 * placeholder text again and holds no file name. A second test checks that PhotoParams come back
 * from a Parcel with the same size tier.
 */
package com.sh.collectiondata.busline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoSize;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.collectiondata.ui.activity.busline.fragment.BusLineStartFragment;
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity;
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter;
import com.sh.paipai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A stop photo taken with the camera is looked at in the viewer and deleted there; its slot asks for it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPreviewSurfaceView.class, ShadowHostYuvImage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinePhotoTest {

    @Test
    public void photoIsTakenLookedAtAndDeleted() throws Exception {
        LineRun run = new LineRun().start();
        BusLineActivity screen = run.claimAndOpen();
        LineRun.openStation(screen, 0);
        View start = LineRun.tab(screen, BusLineStartFragment.class);
        RecyclerView grid = start.findViewById(R.id.rv_zdqjz);
        LineRun.tapPhoto(start, R.id.rv_zdqjz, 0);
        run.shoot(screen);
        BuslineItemPhotoAdapter slots = (BuslineItemPhotoAdapter) grid.getAdapter();
        // A null holderText means the slot now shows the photo instead of its placeholder.
        assertEquals(null, slots.list.get(0).holderText);

        LineRun.tapPhoto(start, R.id.rv_zdqjz, 0);
        // On a filled slot the same tap starts the viewer for a result rather than the camera.
        ShadowActivity.IntentForResult look = shadowOf(screen).getNextStartedActivityForResult();
        NewLookPhotoActivity viewer = Robolectric.buildActivity(NewLookPhotoActivity.class, look.intent).setup().get();
        // Title "1/1": the first of one photo.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        viewer.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        LineRun.idle(300);
        // The viewer was built apart from the line screen, so its result code and intent are
        // copied back by hand into the screen's onActivityResult.
        shadowOf(screen).receiveResult(look.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        LineRun.idle(300);

        assertEquals("正向车流", slots.list.get(0).holderText);
        assertNull(slots.list.get(0).fileName);
    }

    /** The camera's options kept in the saved state of the photo screen come back with their size tier. */
    @Test
    public void savedPhotoOptionsKeepTheirSize() {
        PhotoParams params = new PhotoParams();
        params.photoSize = PhotoSize.M;
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written, not from the
        // end of the data.
        parcel.setDataPosition(0);
        assertEquals(PhotoSize.M, PhotoParams.CREATOR.createFromParcel(parcel).photoSize);
    }
}
