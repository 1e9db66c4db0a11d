/*
 * Checks three storage helpers under Robolectric. TypeUtil turns record type names into shown
 * names, tips and icons. SharedPrefHelper stores values by their type and refuses others.
 * DBManager adds, lists and deletes heart-rate rows keyed by save time. The database test also
 * calls DbHelper's upgrade step directly, then reads rows back through DBManager.
 */
package com.oplus.heartrate.detect.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oplus.heartrate.detect.R;
import com.oplus.heartrate.detect.TestSupport;
import com.oplus.heartrate.detect.bean.HeartRateDBDataBean;
import com.oplus.heartrate.detect.utils.TypeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void setUp() {
        // The row counts and pref reads asserted below assume this reset leaves nothing behind
        // from an earlier test.
        TestSupport.resetApp();
    }

    @Test
    public void typeNamesMapToShownNamesTipsAndIcons() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.heart_rate_result_type_sport), TypeUtil.getShowName("sport"));
        // Unmatched names are handled two ways: "prxd" comes back unchanged, while "unknown" falls
        // back to the normal label.
        assertEquals("prxd", TypeUtil.getShowName("prxd"));
        assertEquals(context.getString(R.string.heart_rate_result_type_normal), TypeUtil.getShowName("unknown"));
        assertEquals(context.getString(R.string.heart_rate_result_type_walk_tips), TypeUtil.getShowTips("walk"));
        // Tips treat the empty name as normal but return an empty string for both "zznm" and
        // "unknown", unlike getShowName and getResIdByName, which fall back to normal.
        assertEquals(context.getString(R.string.heart_rate_result_type_normal_tips), TypeUtil.getShowTips(""));
        assertEquals("", TypeUtil.getShowTips("zznm"));
        assertEquals("", TypeUtil.getShowTips("unknown"));
        assertEquals(R.drawable.icon_rest_item, TypeUtil.getResIdByName("rest"));
        assertEquals(R.drawable.icon_normal_item, TypeUtil.getResIdByName(null));
        assertEquals(R.drawable.icon_normal_item, TypeUtil.getResIdByName("unknown"));
        // The map holds eight entries, and each entry carries its icon in resId.
        assertEquals(8, TypeUtil.getMap().size());
        assertEquals(R.drawable.icon_yqmm, TypeUtil.getMap().get("yqmm").resId);
    }

    @Test
    public void prefsKeepEachTypeAndRefuseOthers() {
        SharedPrefHelper prefs = SharedPrefHelper.getHelper();
        assertTrue(prefs.writePref("count", 3));
        assertTrue(prefs.writePref("name", "a"));
        assertTrue(prefs.writePref("time", 5L));
        assertTrue(prefs.writePref("ratio", 0.5f));
        assertEquals(3, prefs.readInt("count"));
        assertEquals("a", prefs.readString("name"));
        assertEquals(5L, prefs.readLong("time"));
        assertEquals(0.5f, prefs.readFloat("ratio"), 0f);
        // An int key that was never written reads back as -1, the same value seen after remove
        // below.
        assertEquals(-1, prefs.readInt("missing"));
        // A double is refused: writeValue returns false rather than storing it.
        assertFalse(prefs.writeValue("double", 1.5d));
        assertNull(prefs.readValue("missing", null));
        assertTrue(prefs.remove("count"));
        assertEquals(-1, prefs.readInt("count"));
        assertTrue(prefs.clearAll());
        // After clearAll a string key reads back as the empty string, not null.
        assertEquals("", prefs.readString("name"));
    }

    @Test
    public void databaseAddsReadsAndDeletesRowsBySaveTime() {
        TestSupport.addRow("walk", 1000L, 70);
        TestSupport.addRow("rest", 2000L, 60);
        // save_time is the key: a second row with the same time is refused.
        TestSupport.addRow("sport", 2000L, 130);
        // Only the walk and rest rows remain, listed oldest save time first, so index 1 is the
        // 2000 row, with its time returned as a decimal string.
        List<HeartRateDBDataBean> rows = DBManager.getManager().getHeartRateDataInfos();
        assertEquals(2, rows.size());
        assertEquals("rest", rows.get(1).mRecordTypeName);
        assertEquals("2000", rows.get(1).mRecordDateTimes);
        assertEquals(60, rows.get(1).mHeartRateData);
        // deleteDataBase takes the save time as that same decimal string.
        DBManager.getManager().deleteDataBase("1000");
        rows = DBManager.getManager().getHeartRateDataInfos();
        assertEquals(1, rows.size());
        assertEquals("rest", rows.get(0).mRecordTypeName);

        // An update that raises the database version drops the table and creates it anew.
        DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
        // Running onUpgrade from version 1 to 2 on the live database wipes the earlier row, so the
        // one row added next is the whole table.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        TestSupport.addRow("walk", 3000L, 72);
        rows = DBManager.getManager().getHeartRateDataInfos();
        assertEquals(1, rows.size());
        assertEquals("3000", rows.get(0).mRecordDateTimes);
        helper.close();
    }
}
