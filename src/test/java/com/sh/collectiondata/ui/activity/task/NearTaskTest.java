package com.sh.collectiondata.ui.activity.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.paipai.R;
import com.sh.paipai.testing.AppSession;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J10: the nearby screen lists the open lines within 3 km of a finished line's end. */
@RunWith(RobolectricTestRunner.class)
public class NearTaskTest {

    @Test
    public void linesWithin3kmOfThePointAreListed() throws Exception {
        StubServer.admin("reset");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppSession.login("collector01", "pass1234");
        // as the pocket's line row opens it: the end of a finished line (Tiananmen)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearTaskActivity.class)
                .putExtra("x", 116.397428).putExtra("y", 39.90923);
        NearTaskActivity near = Robolectric.buildActivity(NearTaskActivity.class, intent).setup().get();
        ListView list = near.findViewById(R.id.swipe_target);
        StubServer.waitFor(() -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_busline_name)).getText().toString());
        }
        // the seed's farther lines (运通101, 快速公交3线) and Shanghai's 71路 are not among them
        assertEquals("[1路, 专201路, 特2路, 52路]", names.toString());
    }
}
