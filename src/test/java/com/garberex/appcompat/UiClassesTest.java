/*
 * Robolectric tests of the COUI dialog builder and of COUIPanelConstraintLayout, each built on a
 * fresh plain AppCompatActivity from setUp. The dialog test drives a bottom-themed multi-choice
 * list through a tap and checks both the listener and the checked state. The panel tests set the
 * panel as the activity's content, let the looper lay it out, and compare the edges of the drag
 * view, content, divider and button bar.
 */
package com.garberex.appcompat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.garberex.appcompat.widget.COUICheckBox;
import com.garberex.appcompat.widget.COUIPanelConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiClassesTest {
    private AppCompatActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void bottomDialogListsMultiChoiceRowsAndReportsTaps() {
        List<String> taps = new ArrayList<>();
        AlertDialog dialog = new COUIAlertDialog.Builder(mActivity,
                coui.support.appcompat.R.style.Theme_COUI_Dialog_Alert_Bottom)
                .setMultiChoiceItems(new CharSequence[]{"Red", "Green", "Blue"}, new boolean[]{false, true, false},
                        (d, which, isChecked) -> taps.add(which + "=" + isChecked))
                .setPositiveButton("OK", null)
                .create();
        dialog.show();
        // Layout runs from the main looper; without idling, the list would have no row views to
        // read yet.
        shadowOf(getMainLooper()).idle();
        // Masks out the other gravity bits: BOTTOM | CENTER_HORIZONTAL is 0x51, and 0x51 & 0x50
        // gives 0x50.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity & Gravity.BOTTOM);
        ListView list = dialog.getListView();
        assertEquals(3, list.getChildCount());
        assertEquals("Red", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(list.isItemChecked(1));

        // Row 0 starts unchecked, so the tap reports which=0 with isChecked=true.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("[0=true]", taps.toString());
        assertTrue(list.isItemChecked(0));
        assertEquals(2, ((COUICheckBox) list.getChildAt(0).findViewById(
                coui.support.appcompat.R.id.checkbox)).getState());
    }

    @Test
    public void panelWithoutContentKeepsItsButtonsAtTheBottom() {
        COUIPanelConstraintLayout panel = new COUIPanelConstraintLayout(mActivity);
        panel.setRightButton("OK", null);
        panel.addBottomButtonBarLayout();
        // MATCH_PARENT makes the panel fill the window, so with no content the bar must be pinned
        // to the panel's bottom edge instead of stacking under the drag view.
        mActivity.setContentView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(getMainLooper()).idle();

        assertEquals(panel.getHeight(), panel.getBtnBarLayout().getBottom());
        assertEquals(panel.getBtnBarLayout().getTop(), panel.getDivider().getBottom());
        assertTrue(panel.getDragView().getBottom() <= panel.getDivider().getTop());
    }

    @Test
    public void panelStacksDragViewContentDividerAndButtons() {
        List<String> clicks = new ArrayList<>();
        COUIPanelConstraintLayout panel = new COUIPanelConstraintLayout(mActivity);
        TextView content = new TextView(mActivity);
        content.setText("Panel content");
        panel.addContentView(content);
        panel.setLeftButton("Cancel", v -> clicks.add("left"));
        panel.setRightButton("OK", v -> clicks.add("right"));
        panel.addBottomButtonBarLayout();
        // WRAP_CONTENT lets the panel take its children's heights, so the checks below test the
        // stacking order: drag view, content, a 1 px divider, then the bar.
        mActivity.setContentView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(getMainLooper()).idle();

        View bar = panel.getBtnBarLayout();
        assertTrue(panel.getDragView().getBottom() <= content.getTop());
        assertTrue(content.getBottom() <= panel.getDivider().getTop());
        assertEquals(1, panel.getDivider().getHeight());
        assertTrue(panel.getDivider().getBottom() <= bar.getTop());
        // The bar uses the platform dialog ids: left is button2 and right is button1, while
        // button3, which was given no text, stays GONE.
        Button left = bar.findViewById(android.R.id.button2);
        Button right = bar.findViewById(android.R.id.button1);
        assertEquals("Cancel", left.getText().toString());
        assertEquals("OK", right.getText().toString());
        assertEquals(View.GONE, bar.findViewById(android.R.id.button3).getVisibility());
        left.performClick();
        right.performClick();
        assertEquals("[left, right]", clicks.toString());

        // Hiding the divider removes its background, but getDivider still returns the view.
        // layoutAtMaxHeight is checked only through the layout params height, not through a new
        // layout pass.
        panel.setDividerVisibility(false);
        assertNull(panel.getDivider().getBackground());
        panel.layoutAtMaxHeight();
        assertEquals(panel.getMaxHeight(), panel.getLayoutParams().height);
        assertTrue(panel.getMaxHeight() > 0);
    }
}
