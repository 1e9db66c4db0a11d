/*
 * Robolectric tests for two custom views and for the file-type lookup in the animation library.
 * The pulse test sizes an HBPulseView inside a real activity, feeds it samples and reads its
 * private mPointList through the getField helper to judge the drawn wave. The record test checks
 * that each setter of HeartRateDataRecordView reaches the matching child view. The last test
 * checks which FileExtension a file name maps to and whether a warning is logged.
 */
package com.oplus.heartrate.detect.view;

import static com.oplus.heartrate.detect.TestSupport.getField;
import static com.oplus.heartrate.detect.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.anim.L;
import com.oplus.anim.network.FileExtension;
import com.oplus.heartrate.detect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * The cast of the reflected field is unchecked, so the warning is suppressed here only.
     */
    @SuppressWarnings("unchecked")
    private static List<Point> points(HBPulseView view) {
        return (List<Point>) getField(view, HBPulseView.class, "mPointList");
    }

    @Test
    public void pulseViewDrawsAWaveFromSamplesUntilStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HBPulseView pulse = new HBPulseView(activity);
        activity.setContentView(pulse, new FrameLayout.LayoutParams(400, 200));
        // Display starts only once layout has given the view its 400-pixel width.
        assertTrue(runUntil(() -> pulse.getWidth() == 400, 1000));
        pulse.startDisplay();
        for (int i = 0; i < 20; i++) {
            // Every fourth sample (i = 0, 4, 8, 12, 16) is 1400 and the rest are 900, so the input
            // swings by 500 around a fixed level.
            pulse.updatePoint(1000 + (i % 4 == 0 ? 400 : -100));
            // runUntil gets a condition that can never hold, so the wait is bounded only by its
            // time limit.
            runUntil(() -> false, 40);
        }
        Set<Integer> heights = new HashSet<>();
        for (Point point : points(pulse)) {
            heights.add(point.y);
        }
        assertTrue(points(pulse).size() > 5);
        // More than one distinct y value means the points do not all lie on one horizontal line.
        assertTrue("the wave leaves the centre line", heights.size() > 1);

        pulse.stopDisplay();
        runUntil(() -> false, 100);
        // The list size is sampled after a first pause; an equal size 200 ms later shows that no
        // points were added after stopDisplay.
        int stopped = points(pulse).size();
        runUntil(() -> false, 200);
        assertEquals(stopped, points(pulse).size());
    }

    @Test
    public void recordViewShowsItsImageNameAndTips() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeartRateDataRecordView record = new HeartRateDataRecordView(activity);
        record.setImageBackground(R.drawable.icon_walk);
        record.setTypeName("Walking");
        record.setTipsContent("After a walk");
        assertEquals("Walking", ((TextView) record.findViewById(R.id.record_type_name)).getText().toString());
        assertEquals("After a walk", ((TextView) record.findViewById(R.id.record_type_tips)).getText().toString());
        // Each getDrawable call returns a new Drawable, so the two are compared by shared constant
        // state rather than by identity.
        assertTrue(((ImageView) record.findViewById(R.id.record_type_image)).getBackground().getConstantState()
                == activity.getDrawable(R.drawable.icon_walk).getConstantState());
    }

    @Test
    public void fileExtensionFallsBackToJsonWithAWarning() {
        // Clearing the log first keeps entries from earlier tests out of the counts below.
        ShadowLog.clear();
        assertEquals(FileExtension.ZIP, FileExtension.forFile("anim.zip"));
        assertEquals(0, ShadowLog.getLogsForTag(L.TAG).size());
        assertEquals(FileExtension.JSON, FileExtension.forFile("anim.txt"));
        assertTrue(ShadowLog.getLogsForTag(L.TAG).get(0).msg.contains("anim.txt"));
    }
}
