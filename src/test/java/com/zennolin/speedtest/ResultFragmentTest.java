/*
 * Checks the Result tab's list of stored speed tests. Rows inserted through SpeedTestDBAdapter
 * before the page opens are shown newest first, with ping, download, upload, date and a connection
 * icon. The headline shows the saved download speed in the saved unit. Rows are read by laying out
 * the ListView at a fixed size and taking its children, and icons are identified by the drawable
 * resource they were created from. The last test checks long-press selection and deletion against
 * both the database and the list adapter.
 */
package com.zennolin.speedtest;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.database.SpeedTestDBAdapter;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.models.SpeedDataItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {

    /**
     * Created after freshApp on the test application. It inserts rows before the page opens and
     * reads back what remains after a delete.
     */
    private SpeedTestDBAdapter db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        db = new SpeedTestDBAdapter(RuntimeEnvironment.getApplication());
    }

    private static PageActivity openResultTab() {
        PageActivity page = AppTestSupport.startPage();
        AppTestSupport.selectTab(page, 1);
        return page;
    }

    /** Row i as the list shows it, laid out again so it follows the latest adapter change. */
    private static View row(PageActivity page, int i) {
        ListView list = page.findViewById(R.id.listViewResult);
        // A fixed 480 by 800 layout makes the list create child views. getChildAt only sees rows
        // laid out this way, counted from the first visible one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Returns the resource id the connection-type image was loaded from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewConnectionType)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void storedTestsShowNewestFirstWithHeadline() {
        db.addSpeedTest("20", "10.25", "3.5", "01-01-2024 09:00", "mobile");
        // This row is inserted second, so it must appear at row 0. "wifi" maps to the wifi
        // drawable and "mobile" to the network drawable.
        db.addSpeedTest("12", "40.5", "8.75", "02-01-2024 10:00", "wifi");
        SharedPreferenceManager.setDownloadSpeed("40.5", RuntimeEnvironment.getApplication());
        PageActivity page = openResultTab();

        View newest = row(page, 0);
        assertEquals("02-01-2024 10:00", text(newest, R.id.tvResultDate));
        assertEquals("12", text(newest, R.id.tvResultCellPingValue));
        assertEquals("40.5", text(newest, R.id.tvResultCellDownloadValue));
        assertEquals("8.75", text(newest, R.id.tvResultCellUploadValue));
        assertEquals(R.drawable.wifi, icon(newest));
        View older = row(page, 1);
        assertEquals("01-01-2024 09:00", text(older, R.id.tvResultDate));
        assertEquals("10.25", text(older, R.id.tvResultCellDownloadValue));
        assertEquals(R.drawable.network, icon(older));
        assertEquals("40.5", text(page.getWindow().getDecorView(), R.id.tvResultDownLoadValue));
        assertEquals("MBPS", text(page.getWindow().getDecorView(), R.id.tvResultDownLoadMBPS));
        assertEquals(View.VISIBLE, page.findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.noitems).getVisibility());
    }

    @Test
    public void emptyDatabaseShowsNoItemsAndNoDeleteButton() {
        PageActivity page = openResultTab();
        assertEquals(View.VISIBLE, page.findViewById(R.id.noitems).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void kbpsUnitConvertsRowsAndHeadline() {
        db.addSpeedTest("10", "1,5", "0.5", "03-01-2024 11:00", "wifi"); // 1,5 as a French locale writes it
        SharedPreferenceManager.setDownloadSpeed("2", RuntimeEnvironment.getApplication());
        SharedPreferenceManager.setSpeedUnit("Kbps", RuntimeEnvironment.getApplication());
        PageActivity page = openResultTab();

        View r = row(page, 0);
        // 1,5 is read as 1.5, and times 1024 gives 1536. Upload 0.5 gives 512, and the saved
        // headline 2 gives 2048, labelled KBPS.
        assertEquals("1536", text(r, R.id.tvResultCellDownloadValue));
        assertEquals("512", text(r, R.id.tvResultCellUploadValue));
        assertEquals("KBPS", text(page.getWindow().getDecorView(), R.id.tvResultDownLoadMBPS));
        assertEquals("2048", text(page.getWindow().getDecorView(), R.id.tvResultDownLoadValue));
    }

    @Test
    public void longPressTickAndDeleteRemovesRow() {
        db.addSpeedTest("20", "10.25", "3.5", "01-01-2024 09:00", "mobile");
        db.addSpeedTest("12", "40.5", "8.75", "02-01-2024 10:00", "wifi");
        PageActivity page = openResultTab();
        View delete = page.findViewById(R.id.deleteButton);

        // With nothing selected, delete only shows a hint toast. Both rows stay, as the count of
        // one left after a single deletion later confirms.
        delete.performClick();
        assertEquals("First Long press on item and select items.", ShadowToast.getTextOfLatestToast());

        assertEquals(View.GONE, row(page, 0).findViewById(R.id.checkBoxLinear).getVisibility());
        row(page, 0).performLongClick();
        // Row 0 is read again after the long press, so the checks use the row as laid out after
        // selection mode began.
        View newest = row(page, 0);
        assertEquals(View.VISIBLE, newest.findViewById(R.id.checkBoxLinear).getVisibility());
        ((CheckBox) newest.findViewById(R.id.checkBoxSelected)).setChecked(true);
        delete.performClick();

        // Only the newest row, the one ticked, is removed, from the database and from the list
        // adapter alike.
        List<SpeedDataItem> left = db.getSpeedList();
        assertEquals(1, left.size());
        assertEquals("01-01-2024 09:00", left.get(0).getDatetime());
        ListView list = page.findViewById(R.id.listViewResult);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("01-01-2024 09:00", text(row(page, 0), R.id.tvResultDate));
    }
}
